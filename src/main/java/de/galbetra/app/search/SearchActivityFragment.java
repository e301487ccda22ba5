/*
 * Builds the track search form: an activity spinner, paired min/max seek bars for distance,
 * duration and altitude, a comma-separated keyword field with completion, and three filter
 * checkboxes. onCreateView takes a TrackSearchParameter from the hosting activity's intent, binds
 * the views and runs initView either at once or, if the track database is not loaded yet, from
 * trackDbLoaded once TrackDbLoaderTasks finishes, because every init step asks the TrackDb for
 * activities, maxima or keywords. Picking another activity rescales the seek bars to that
 * activity's maxima. The search menu action copies all widgets back into the parameter object and
 * hands it to SearchActivity.finish, while reset swaps in a fresh parameter object and reruns
 * initView.
 */
package de.galbetra.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.galbetra.app.Constants;
import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.app.trackdb.TrackDbLoaderListener;
import de.galbetra.app.trackdb.TrackDbLoaderTasks;
import de.galbetra.app.trackdb.TrackSearchParameter;
import de.galbetra.app.util.ContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds all UI elements to define a search. See also {@link TrackSearchParameter}.
 *
 */
public class SearchActivityFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        TrackDbLoaderListener, ContextWrapper {

    /**
     * Entry 0 is the localized "all activities" label; the activities from the TrackDb follow in
     * their list order.
     */
    @BindView(R.id.activity)
    Spinner activitySpinner;
    @BindView(R.id.altitudeMaxText)
    TextView altitudeMaxText;
    @BindView(R.id.altitudeMaxValue)
    SeekBar altitudeMaxValue;
    @BindView(R.id.altitudeMinText)
    TextView altitudeMinText;
    @BindView(R.id.altitudeMinValue)
    SeekBar altitudeMinValue;
    @BindView(R.id.distanceMaxText)
    TextView distanceMaxText;
    @BindView(R.id.distanceMaxValue)
    SeekBar distanceMaxValue;
    @BindView(R.id.distanceMinText)
    TextView distanceMinText;
    @BindView(R.id.distanceMinValue)
    SeekBar distanceMinValue;
    @BindView(R.id.durationMaxText)
    TextView durationMaxText;
    @BindView(R.id.durationMaxValue)
    SeekBar durationMaxValue;
    @BindView(R.id.durationMinText)
    TextView durationMinText;
    @BindView(R.id.durationMinValue)
    SeekBar durationMinValue;
    @BindView(R.id.favouritesOnly)
    CheckBox favCheckBox;
    @BindView(R.id.keywords)
    MultiAutoCompleteTextView keywords;
    @BindView(R.id.newOnly)
    CheckBox newCheckBox;
    @BindView(R.id.ownOnly)
    CheckBox ownCheckBox;
    /**
     * The parameter set being edited; it is read by every init method, so it has to be assigned
     * before initView runs, and it is written back only when searching.
     */
    private TrackSearchParameter trackSearchParams;

    /**
     * Helper class to create a OnSeekBarChangeListener directly in a method call.
     */
    private abstract class OnSeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {
        /**
         * Empty callbacks so that each anonymous subclass below only has to supply
         * onProgressChanged.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Maps the spinner's "all activities" label, or null, to TrackDb.ALL_ACTIVITIES so the TrackDb
     * maximum queries cover every activity; any other name passes through unchanged.
     */
    private String checkAllActivity(final String activity) {
        // If all activities are given, return a search criteria which includes all.
        String res = activity;
        // equals is called on the label string, so a null activity reaches the null check without
        // throwing.
        if (getString(R.string.search_combobox_all_activities).equals(activity) || activity == null) {
            res = TrackDb.ALL_ACTIVITIES;
        }
        return res;
    }

    private void initActivity() {
        List<String> activities = new ArrayList<>();
        activities.add(getString(R.string.search_combobox_all_activities));
        activities.addAll(getATContext().getTrackDb().getActivities());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getBaseContext(),
                android.R.layout.simple_spinner_item, activities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter);
        // A null activity in the parameters stands for all activities, which is position 0.
        if (trackSearchParams.activity == null) {
            activitySpinner.setSelection(0);
        } else {
            // Positions in the spinner match indices in the list built above, because the adapter
            // shows the list in order.
            activitySpinner.setSelection(activities.indexOf(trackSearchParams.activity));
        }
        activitySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Both altitude bars run from 0 to the selected activity's maximum altitude, and their
     * listeners keep min at or below max by moving the other bar.
     */
    private void initAltitude() {
        // Reads the spinner selection, so initActivity must already have run; initView keeps that
        // order.
        final String activity = checkAllActivity((String) activitySpinner.getSelectedItem());
        altitudeMinText.setText(getString(R.string.search_label_altitude_min, 0));
        altitudeMinValue.setMax(getATContext().getTrackDb().getMaxAltitude(activity));
        altitudeMinValue.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                altitudeMinText.setText(getString(R.string.search_label_altitude_min, progress));
                // Pushing min past max drags max along: with max at 300 and min moved to 350, max
                // becomes 350, and the max listener then sees 350 > 350 as false, so the two
                // listeners do not keep calling each other.
                if (altitudeMaxValue.getProgress() < progress) {
                    altitudeMaxValue.setProgress(progress);
                }
            }
        });
        altitudeMinValue.setProgress(0);
        altitudeMaxValue.setMax(getATContext().getTrackDb().getMaxAltitude(activity));
        altitudeMaxValue.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                altitudeMaxText.setText(getString(R.string.search_label_altitude_max, progress));
                // The mirror rule: pulling max below min drags min down to the same value.
                if (altitudeMinValue.getProgress() > progress) {
                    altitudeMinValue.setProgress(progress);
                }
            }
        });
        altitudeMaxText.setText(getString(R.string.search_label_altitude_max, altitudeMaxValue.getMax()));
        // The max bar starts at the top of its range, so an untouched form spans the full range.
        altitudeMaxValue.setProgress(altitudeMaxValue.getMax());
        // Saved bounds override the full-range defaults and a null field keeps the default; min is
        // applied while max still sits at the top, so the min listener does not move max.
        if (trackSearchParams.altitudeMin != null) {
            altitudeMinValue.setProgress(trackSearchParams.altitudeMin);
        }
        if (trackSearchParams.altitudeMax != null) {
            altitudeMaxValue.setProgress(trackSearchParams.altitudeMax);
        }
    }

    /**
     * Same min/max coupling as the altitude bars, with the range taken from TrackDb.getMaxDistance
     * for the selected activity.
     */
    private void initDistance() {
        final String activity = checkAllActivity((String) activitySpinner.getSelectedItem());
        distanceMinValue.setMax(getATContext().getTrackDb().getMaxDistance(activity));
        distanceMinText.setText(getString(R.string.search_label_distance_min, 0));
        distanceMinValue.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceMinText.setText(getString(R.string.search_label_distance_min, progress));
                if (distanceMaxValue.getProgress() < progress) {
                    distanceMaxValue.setProgress(progress);
                }
            }
        });
        distanceMinValue.setProgress(0);
        distanceMaxValue.setMax(getATContext().getTrackDb().getMaxDistance(activity));
        distanceMaxValue.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceMaxText.setText(getString(R.string.search_label_distance_max, progress));
                if (distanceMinValue.getProgress() > progress) {
                    distanceMinValue.setProgress(progress);
                }
            }
        });
        distanceMaxText.setText(getString(R.string.search_label_distance_max, distanceMaxValue.getMax()));
        distanceMaxValue.setProgress(distanceMaxValue.getMax());
        // Saved distance bounds override the defaults; a null field keeps them.
        if (trackSearchParams.distanceMin != null) {
            distanceMinValue.setProgress(trackSearchParams.distanceMin);
        }
        if (trackSearchParams.distanceMax != null) {
            distanceMaxValue.setProgress(trackSearchParams.distanceMax);
        }
    }

    /**
     * Same min/max coupling again, with the range taken from TrackDb.getMaxDuration for the
     * selected activity.
     */
    private void initDuration() {
        final String activity = checkAllActivity((String) activitySpinner.getSelectedItem());
        durationMinText.setText(getString(R.string.search_label_duration_min, 0));
        durationMinValue.setMax(getATContext().getTrackDb().getMaxDuration(activity));
        durationMinValue.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationMinText.setText(getString(R.string.search_label_duration_min, progress));
                if (durationMaxValue.getProgress() < progress) {
                    durationMaxValue.setProgress(progress);
                }
            }
        });
        durationMinValue.setProgress(0);
        durationMaxValue.setMax(getATContext().getTrackDb().getMaxDuration(activity));
        durationMaxValue.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationMaxText.setText(getString(R.string.search_label_duration_max, progress));
                if (durationMinValue.getProgress() > progress) {
                    durationMinValue.setProgress(progress);
                }
            }
        });
        durationMaxText.setText(getString(R.string.search_label_duration_max, durationMaxValue.getMax()));
        durationMaxValue.setProgress(durationMaxValue.getMax());
        // Saved duration bounds override the defaults; a null field keeps them.
        if (trackSearchParams.durationMin != null) {
            durationMinValue.setProgress(trackSearchParams.durationMin);
        }
        if (trackSearchParams.durationMax != null) {
            durationMaxValue.setProgress(trackSearchParams.durationMax);
        }
    }

    private void initFavouritesOnly() {
        favCheckBox.setChecked(trackSearchParams.favouritesOnly);
    }

    /**
     * Completion offers every keyword known to the TrackDb; the comma tokenizer lets several
     * keywords be completed one after another in the same field.
     */
    private void initKeywords() {
        Set<String> akws = getATContext().getTrackDb().getKeywords();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                R.layout.simple_dropdown_item_1line, akws.toArray(new String[akws.size()]));
        keywords.setAdapter(adapter);
        // Hides the soft keyboard when the field loses focus.
        keywords.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        keywords.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the Next action is consumed, and all it does is hide the keyboard; other
            // actions return false and get the default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handled = true;
            }
            return handled;
        });
        keywords.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // Saved keywords are joined with a comma after each one; for example lake and alps give
        // "lake,alps,", which is the separator the comma tokenizer works with.
        String kws = "";
        for (String k : trackSearchParams.getKeywords()) {
            kws += k;
            kws += ",";
        }
        keywords.setText(kws);
    }

    private void initNewOnly() {
        newCheckBox.setChecked(trackSearchParams.newOnly);
    }

    private void initOwnOnly() {
        ownCheckBox.setChecked(trackSearchParams.ownOnly);
    }

    /**
     * initActivity must come first, because the distance, duration and altitude methods read the
     * spinner selection it sets.
     */
    private void initView() {
        // Initialize all search fields.
        initActivity();
        initDistance();
        initDuration();
        initAltitude();
        initKeywords();
        initFavouritesOnly();
        initNewOnly();
        initOwnOnly();
    }

    @Override
    public ATContext getATContext() {
        // The hosting activity has to be an GalbetraActivity, or this cast fails.
        return ((GalbetraActivity) getActivity()).getATContext();
    }

    /**
     * With getATContext, this lets the fragment serve as the ContextWrapper that
     * TrackDbLoaderTasks.loadTrackDb receives in onCreateView.
     */
    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the menu items to the menu.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create the view.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Read before the TrackDb check below, because the immediate trackDbLoaded call runs
        // initView, and initView reads these parameters.
        trackSearchParams = (TrackSearchParameter) getActivity().getIntent().getSerializableExtra(
                Constants.SEARCH_INTENT_PARAMS);
        // The widgets must be bound before initView touches them on either path below.
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        if (getATContext().getTrackDb() == null) {
            // Load trackdb and init the view afterwards.
            TrackDbLoaderTasks.loadTrackDb(this, this, false);
        } else {
            // The TrackDb is already in ATContext, so the form is filled synchronously before the
            // view is returned.
            trackDbLoaded(getATContext().getTrackDb());
        }
        return rootView;
    }

    /* Callback for spinner */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Rescales all three ranges to the newly picked activity, keeping the current selection
        // wherever it still fits.
        final String activity = checkAllActivity((String) parent.getItemAtPosition(pos));

        // Altitude
        Integer altitudeMaxCache = getATContext().getTrackDb().getMaxAltitude(activity);
        // The old max is captured before setMax changes it; the checks below use it to spot a bar
        // sitting at the top of the old range.
        int altitudeOldMax = altitudeMaxValue.getMax();
        int altitudeMinProgress = altitudeMinValue.getProgress();
        int altitudeMaxProgress = altitudeMaxValue.getProgress();
        // Both bars get the new range before any progress is set; progress is set afterwards, so a
        // value from the new range is not cut to the old maximum.
        altitudeMinValue.setMax(altitudeMaxCache);
        altitudeMaxValue.setMax(altitudeMaxCache);
        // A bar at the old maximum follows the top of the range, and one beyond the new maximum is
        // clamped. Example: the old max is 2000 and the new max is 1200; min at 500 stays, and max
        // at 2000 becomes 1200. If the new max were 3000 instead, max would move up to 3000.
        if (altitudeMinProgress == altitudeOldMax || altitudeMinProgress > altitudeMaxCache) {
            altitudeMinValue.setProgress(altitudeMaxCache);
        }
        if (altitudeMaxProgress == altitudeOldMax || altitudeMaxProgress > altitudeMaxCache) {
            altitudeMaxValue.setProgress(altitudeMaxCache);
        }

        // Distance
        Integer distanceMaxCache = getATContext().getTrackDb().getMaxDistance(activity);
        // Same rescaling rule as for altitude.
        int distanceOldMax = distanceMaxValue.getMax();
        int distanceMinProgress = distanceMinValue.getProgress();
        int distanceMaxProgress = distanceMaxValue.getProgress();
        distanceMinValue.setMax(distanceMaxCache);
        distanceMaxValue.setMax(distanceMaxCache);
        if (distanceMinProgress == distanceOldMax || distanceMinProgress > distanceMaxCache) {
            distanceMinValue.setProgress(distanceMaxCache);
        }
        if (distanceMaxProgress == distanceOldMax || distanceMaxProgress > distanceMaxCache) {
            distanceMaxValue.setProgress(distanceMaxCache);
        }

        // Duration
        Integer durationMaxCache = getATContext().getTrackDb().getMaxDuration(activity);
        // Same rescaling rule as for altitude.
        int durationOldMax = durationMaxValue.getMax();
        int durationMinProgress = durationMinValue.getProgress();
        int durationMaxProgress = durationMaxValue.getProgress();
        durationMinValue.setMax(durationMaxCache);
        durationMaxValue.setMax(durationMaxCache);
        if (durationMinProgress == durationOldMax || durationMinProgress > durationMaxCache) {
            durationMinValue.setProgress(durationMaxCache);
        }
        if (durationMaxProgress == durationOldMax || durationMaxProgress > durationMaxCache) {
            durationMaxValue.setProgress(durationMaxCache);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            // Get all search parameter from UI elements.
            trackSearchParams.distanceMin = distanceMinValue.getProgress();
            // Every range is copied from the bars, so after a search all six bounds are set even
            // if the user left a bar at its default.
            trackSearchParams.distanceMax = distanceMaxValue.getProgress();
            trackSearchParams.durationMin = durationMinValue.getProgress();
            trackSearchParams.durationMax = durationMaxValue.getProgress();
            trackSearchParams.altitudeMin = altitudeMinValue.getProgress();
            trackSearchParams.altitudeMax = altitudeMaxValue.getProgress();
            // The "all activities" label is stored as null, which initActivity reads back as
            // spinner position 0.
            String a = (String) activitySpinner.getSelectedItem();
            if (a == null || a.equals(getString(R.string.search_combobox_all_activities))) {
                a = null;
            }
            trackSearchParams.activity = a;
            final String kw = keywords.getText().toString();
            // The raw comma-separated text is handed over; TrackSearchParameter.setKeywords turns
            // it into keywords.
            trackSearchParams.setKeywords(kw);
            trackSearchParams.favouritesOnly = favCheckBox.isChecked();
            trackSearchParams.newOnly = newCheckBox.isChecked();
            trackSearchParams.ownOnly = ownCheckBox.isChecked();
            // Return the search parameters to the search activity.
            ((SearchActivity) getActivity()).finish(trackSearchParams);
        } else if (itemId == R.id.action_reset) {
            // Create a new 'empty' parameter set and reset all UI elements.
            trackSearchParams = new TrackSearchParameter();
            // initView rebuilds every widget from the fresh parameters and queries the TrackDb
            // again, so the ranges reflect the current database.
            initView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void trackAddedToTrackDb(Track track) {
        // Nothing to do.
    }

    /**
     * Called both by the loader after an asynchronous load and directly from onCreateView when the
     * database is already present.
     */
    @Override
    public void trackDbLoaded(TrackDb trackDb) {
        // Init UI elements with data from db.
        initView();
    }
}
