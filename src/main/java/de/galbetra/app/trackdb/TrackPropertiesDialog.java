/*
 * Dialog that edits a track's name, activity and keywords. init must run before the dialog is
 * created; onCreateDialog then inflates the layout, binds the three fields with ButterKnife and
 * fills them from the track, with known activities and keywords from the track database as
 * suggestions. Saving renames the track file and image directory on a name change, applies changed
 * keywords and activity, and starts a TrackSaveTask only if something changed. Both buttons tell
 * the properties listener that the dialog closed.
 */
package de.galbetra.app.trackdb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;

import java.io.File;
import java.util.List;
import java.util.Set;

public class TrackPropertiesDialog extends DialogFragment {

    private Track track;
    private TrackPropertiesDialogListener propertiesListener;
    private TrackSaveListener trackSaveListener;
    /**
     * When true, Cancel shows the track_saved_unchanged_info toast.
     */
    private boolean savedRecorderd;

    /**
     * Inflated content view whose context feeds the suggestion adapters, so it must be set before
     * initView runs.
     */
    private View view;

    @BindView(R.id.activity)
    AutoCompleteTextView activityView;
    @BindView(R.id.nameText)
    EditText nameText;
    @BindView(R.id.keywords)
    MultiAutoCompleteTextView keywordsView;

    private ATContext getATContext() {
        return getGalbetraActivity().getATContext();
    }

    public TrackPropertiesDialog() {
    }

    private GalbetraActivity getGalbetraActivity() {
        return (GalbetraActivity) getActivity();
    }

    private void initActivity() {
        List<String> activities = getATContext().getTrackDb().getActivities();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_dropdown_item_1line, activities.toArray(new String[activities.size()]));
        activityView.setAdapter(adapter);
        // Suggestions appear after one typed character instead of the default two.
        activityView.setThreshold(1);
        if (track.getActivity() != null) {
            activityView.setText(track.getActivity());
        }
    }

    private void initKeywords() {
        Set<String> keywords = getATContext().getTrackDb().getKeywords();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_dropdown_item_1line, keywords.toArray(new String[keywords.size()]));
        keywordsView.setAdapter(adapter);
        // CommaTokenizer completes each comma-separated part on its own, which matches the
        // comma-joined text built below.
        keywordsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        String keywordsText = "";
        // Each keyword is followed by a comma, so keywords a and b give a,b, and the field is
        // ready for the next entry.
        for (String keyword: track.getKeywordsOnly()) {
            keywordsText += keyword;
            keywordsText += ",";
        }
        if (keywordsText.length() > 0) {
            keywordsView.setText(keywordsText);
        }

    }

    private void initTrackName() {
        nameText.setText(track.getName());
    }

    private void initView() {
        initTrackName();
        initActivity();
        initKeywords();
    }

    private void save() {
        // A blank name makes save return without changing anything, though the button handler
        // still reports dialogClosed.
        String name = nameText.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(getActivity(), R.string.track_properties_error_invalid_filename, Toast.LENGTH_SHORT).show();
            return;
        }
        // The current file and image directory are taken before setName, because both are derived
        // from the track's name.
        File trackDir = AppDirectoryHandler.getTrackDir(getActivity());
        File trackFile = track.getTrackFile(trackDir);
        File trackImageDir = track.getImageDir(trackDir);
        boolean changed = false;
        if (!track.getName().equals(name)) {
            String oldName = track.getName();
            track.setName(name);
            // The path is derived from the name set just above; an existing file there belongs to
            // another track.
            File newFile = track.getTrackFile(trackDir);
            if (newFile.exists()) {
                // A refused name is not kept, or the next save would take the other track's file.
                track.setName(oldName);
                Toast.makeText(getActivity(), getString(R.string.track_properties_error_filename_exists, newFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // rename File
                trackFile.renameTo(newFile);
                // The image directory is moved only if it exists, and its new path also follows
                // the new name.
                if (trackImageDir.exists()) {
                    File newImageDir = track.getImageDir(trackDir);
                    trackImageDir.renameTo(newImageDir);
                }
                changed = true;
            }
        }
        String keywordsText = keywordsView.getText().toString().trim();
        // The trimmed field text is compared with the track's keyword string, so only an actual
        // edit marks the track as changed.
        if (!track.getKeywordsAsString().equals(keywordsText)) {
            track.setKeywords(keywordsText);
            changed = true;
        }
        String activityText = activityView.getText().toString().trim();
        // A track with no activity counts as changed even when the field is empty, so the empty
        // activity is saved.
        if (track.getActivity() == null || !track.getActivity().equals(activityText)) {
            track.setActivity(activityText);
            changed = true;
        }
        if (changed) {
            // True makes TrackSaveTask also re-add the track to the track database and save the
            // own track database.
            TrackSaveTask saveTask = new TrackSaveTask(getGalbetraActivity(), true, trackSaveListener);
            saveTask.execute(track);
        }

        getDialog().dismiss();
    }

    /**
     * Must be called before the dialog is created; otherwise onCreateDialog dismisses the dialog
     * because track is still null.
     */
    public void init(Track pTrack, TrackSaveListener pListener, TrackPropertiesDialogListener propertiesListener, boolean savedRecorderd) {
        track = pTrack;
        trackSaveListener = pListener;
        this.propertiesListener = propertiesListener;
        this.savedRecorderd = savedRecorderd;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (track == null) {
            // Recreated by the system (e.g. after a rotation) without init: there is nothing to edit.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.track_properties_dialog, null);
        // Binding assigns activityView, nameText and keywordsView from view, so it must come
        // before initView.
        ButterKnife.bind(this, view);

        initView();

        View title = inflater.inflate(R.layout.track_properties_dialog_title, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
               .setCustomTitle(title)
                // Add action buttons
               .setPositiveButton(R.string.button_label_save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // save may return early on an invalid or taken name, and dialogClosed is
                       // reported either way.
                       save();
                       propertiesListener.dialogClosed();
                   }
               })
               .setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       if (savedRecorderd) {
                           Toast.makeText(getActivity(), getString(R.string.track_saved_unchanged_info), Toast.LENGTH_LONG).show();
                       }
                       TrackPropertiesDialog.this.getDialog().cancel();
                       propertiesListener.dialogClosed();
                   }
               });
        return builder.create();
    }


}
