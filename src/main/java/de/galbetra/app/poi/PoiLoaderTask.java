/*
 * Reads the POI type names stored in the default shared preferences, loads the POIs inside the
 * given bounds once for each name that is a PoiType constant, and hands each type's batch to the
 * listener on the UI thread through publishProgress and onProgressUpdate. Stored names that are
 * not constants are logged and dropped, and the stored set is then rewritten without them.
 */
package de.galbetra.app.poi;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import de.galbetra.app.Constants;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task for the asynchronous loading of POIs.
 *
 */
public class PoiLoaderTask extends ExceptionHandlingAsyncTask<CameraPosition, Poi, Void> {

    private final PoiLoaderListener listener;
    private final LatLngBounds bounds;

    public PoiLoaderTask(final PoiLoaderListener listener, final ContextWrapper context,
                         final LatLngBounds bounds) {
        super(context);
        this.listener = listener;
        this.bounds = bounds;

    }

    @Override
    protected Void doInBackground2(CameraPosition... params) throws Exception {

        Set<String> preferences = PreferenceManager.getDefaultSharedPreferences(
                getContext().getActivityContext()).getStringSet(Constants.PREFERENCES_POIS, new HashSet<String>());
        // Collects only the names that parse, so a size mismatch afterwards means at least one
        // stored name was invalid.
        Set<String> preferencesNew = new HashSet<>(preferences.size());
        for (String preferenceValue : preferences) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name; the catch skips
                // that type and keeps it out of preferencesNew.
                PoiType t = PoiType.valueOf(preferenceValue);
                preferencesNew.add(preferenceValue);
                List<Poi> poiTmp = new PoiLoader().getPoi(bounds, t, getContext());
                // One update per type, so markers can appear type by type instead of after all
                // loads finish.
                publishProgress(poiTmp.toArray(new Poi[poiTmp.size()]));

            } catch (IllegalArgumentException e) {
                Log.e(getClass().getName(), "doInBackground2", e);
            }
        }
        // For example, three stored names with one invalid gives 2 != 3, so only the two valid
        // names are saved back.
        if (preferencesNew.size() != preferences.size()) {
            SharedPreferences.Editor shEdit = PreferenceManager.getDefaultSharedPreferences(
                    getContext().getActivityContext()).edit();
            shEdit.putStringSet(Constants.PREFERENCES_POIS, preferencesNew);
            shEdit.apply();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Poi... updates) {
        // An update posted just before the task was cancelled is dropped as well.
        if (!isCancelled()) {
            listener.poisLoaded(Arrays.asList(updates));
        }
    }

    @Override
    protected void onPostExecute2(Void aVoid) {
        // nothing to do.
    }
}
