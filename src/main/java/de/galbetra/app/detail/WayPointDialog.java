/*
 * Shows a one-field text dialog for naming a waypoint, used both to create one and to edit or
 * delete an existing one. editWaypoint fills the field, raises the keyboard and wires OK, the
 * keyboard's done action, Cancel and, when editing, Discard to the handler classes. The save and
 * delete handlers change the Track, notify the WayPointDialogListener so the map follows, handle
 * the photo file in the track's image directory, and save the track in the background unless it is
 * the one being recorded.
 */
package de.galbetra.app.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackSaveTask;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;

public class WayPointDialog {

	/**
	 * Shows a dialog for modifing the waypoint data.
	 * 
	 * @param context
	 *  context
	 * @param track
	 *         the current track holding the waypoints.
	 * @param origWpt
	 *         the existing waypoint, or null if a new one is created.
	 * @param newWpt 
	 *         the waypoint object receiving the entered data
	 * @param listener 
	 *        waypoint listener
	 */
	public static void editWaypoint(final ContextWrapper context, final Track track,
			final Wpt origWpt, final Wpt newWpt, final WayPointDialogListener listener) {
		// Starts as the photo title; only waypoints without a photo link switch to a waypoint
		// title.
		int labelId = R.string.photo_title_update;
		final EditText input = new EditText(context.getActivityContext());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The keyboard is requested after 50 ms, by which time the dialog built below has been
		// shown and the field is in a window.
		input.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMgr = (InputMethodManager) context.getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.showSoftInput(input, 0);
				}
			}, 50);
		if (origWpt != null) {
			if (origWpt.link == null) {
				labelId = R.string.wpt_title_update;
			}
			input.setText(origWpt.name);
		} else {
			if (newWpt.link == null) {
				labelId = R.string.wpt_title_create;
			}
			// The default name counts the recording track's waypoints; e.g. with 3 waypoints, the
			// label is formatted with 4.
			int n = context.getATContext().getTrackRecording().getWaypoints().size();
			String wptName;
			if (newWpt.name != null) {
				wptName = newWpt.name;
			} else {
				wptName = context.getString(R.string.wpt_label_default, n+1);
			}
			input.setText(wptName);
			// The whole proposed name is selected, so typing replaces it.
			input.setSelection(0, wptName.length());
		}
		// A null origWpt means a new waypoint, which is added instead of replaced.
		final SaveWaypointHandler saveDialogHandler = new SaveWaypointHandler(newWpt, input, context, origWpt, track, listener);
		final AlertDialog alertDialog = new AlertDialog.Builder(context.getActivityContext())
				.setTitle(labelId)
				.setView(input)
				.setPositiveButton(R.string.button_label_ok, saveDialogHandler)
				.setNegativeButton(R.string.button_label_cancel, new CancelWaypointHandler()).create();
		// Done on the keyboard closes the dialog and runs the same save as OK.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					alertDialog.dismiss();
					saveDialogHandler.save();
					return true;
				}
				return false;
			}
		});
		// Discard is offered only when an existing waypoint is being edited.
		if (origWpt != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.button_label_discard),
					new DeleteWaypointHandler(track, origWpt, listener, context));
		}
		alertDialog.show();
	}

	/**
	 * Cancel only lets the dialog close; the track and waypoint are left untouched.
	 */
	private static class CancelWaypointHandler implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
		}
	}

	private static class DeleteWaypointHandler implements DialogInterface.OnClickListener {
		private final Track track;
		private final Wpt origWpt;
		private final WayPointDialogListener listener;
		private ContextWrapper context;
		public DeleteWaypointHandler(Track track, Wpt origWpt,
				WayPointDialogListener listener, ContextWrapper context) {
			this.track = track;
			this.origWpt = origWpt;
			this.listener = listener;
			this.context = context;
		}

		/**
		 * Deletes the photo file first, if there is a link, ignoring whether the delete succeeds.
		 * It then removes the waypoint, notifies the listener and saves. Example: the recording
		 * track while recording is not saved; that track after recording stops, or any other
		 * track, is saved.
		 */
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (origWpt.link != null) {
				File trackDir = AppDirectoryHandler.getTrackDir(context.getActivityContext());
				File imageDir = track.getImageDir(trackDir);
				File imageFile = new File(imageDir, origWpt.link);
				imageFile.delete();
			}
			track.removeWaypoint(origWpt);
			listener.waypointDeleted(track, origWpt);
			boolean saveTrack = true;
			Track trackRecording = context.getATContext().getTrackRecording();
			if (track.equals(trackRecording)) {
				saveTrack = !context.getATContext().isRecording();
			}
			if (saveTrack) {
				new TrackSaveTask(context, false, null).execute(track);
			}
		}
	}

	private static class SaveWaypointHandler implements DialogInterface.OnClickListener {
		private final Wpt wpt;
		private final EditText input;
		private final ContextWrapper context;
		private final Wpt origWpt;
		private final Track track;
		private final WayPointDialogListener listener;

		public SaveWaypointHandler(Wpt wpt,  EditText input, ContextWrapper context,
				Wpt origWpt, Track track, WayPointDialogListener listener) {
			this.wpt = wpt;
			this.input = input;
			this.context = context;
			this.origWpt = origWpt;
			this.track = track;
			this.listener = listener;
		}

		/**
		 * A blank name, once trimmed, becomes the default numbered label based on the recording
		 * track's waypoint count.
		 */
		private void save() {
			wpt.name = input.getText().toString().trim(); /* remove spaces */
			if (wpt.name.length() == 0) {
				/* name must be set */
				int n = context.getATContext().getTrackRecording().getWaypoints().size();
				wpt.name = context.getString(R.string.wpt_label_default, n+1);
			}
			// A null original means the waypoint is new and is added as recorded; otherwise it
			// replaces the original in the track.
			if (origWpt == null) {
				track.addWaypointRecorded(wpt);
				listener.waypointAdded(track, wpt);
			} else {
				track.replaceWaypoint(origWpt, wpt);
				listener.waypointChanged(track, origWpt, wpt);
			}
			// The photo is renamed after the waypoint. Example: name "Gipfel" with link
			// "IMG_1.jpg" becomes "Gipfel.jpg". Name "1" with the same link is left alone, because
			// the link already contains the name. A photo of that name is not replaced, and the
			// link stays as it is when the rename fails.
			if (wpt.link != null && !wpt.link.contains(wpt.name)) {
				File trackDir = AppDirectoryHandler.getTrackDir(context.getActivityContext());
				File imageDir = track.getImageDir(trackDir);
				File imageFile = new File(imageDir, wpt.link);
				String newLink = wpt.name+".jpg";
				File newImageFile = new File(imageDir, newLink);
				if (!newImageFile.exists() && imageFile.renameTo(newImageFile)) {
					wpt.link = newLink;
				}
			}
			// Same save rule as deletion: a track being recorded is not written here.
			boolean saveTrack = true;
			Track trackRecording = context.getATContext().getTrackRecording();
			if (track.equals(trackRecording)) {
				saveTrack = !context.getATContext().isRecording();
			}
			if (saveTrack) {
				new TrackSaveTask(context, false, null).execute(track);
			}
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			save();
		}
	}

}
