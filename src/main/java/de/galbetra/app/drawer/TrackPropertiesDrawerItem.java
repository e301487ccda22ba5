/*
 * Drawer entry that opens TrackPropertiesDialog for the leading detail track held by the app
 * context. The supplied callback is passed to the dialog and also provides the fragment manager
 * used to show it. The label is read from resources on each toString call.
 */
package de.galbetra.app.drawer;

import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPropertiesCallback;
import de.galbetra.app.trackdb.TrackPropertiesDialog;
import de.galbetra.app.trackdb.TrackPropertiesDialogListener;
import de.galbetra.app.util.ContextWrapper;

public class TrackPropertiesDrawerItem implements DrawerItem {

	private final ContextWrapper context;
	private final TrackPropertiesCallback callback;

	public TrackPropertiesDrawerItem(ContextWrapper context,
			TrackPropertiesCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public String toString() {
		return context.getString(R.string.track_properties_label);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item;
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		Track track = context.getATContext().getLeadingDetailTrack();
		TrackPropertiesDialog trackPropertiesDialog = new TrackPropertiesDialog();
		// The close listener does nothing, and false is passed as the last argument. The dialog is
		// shown under the tag "edit".
		trackPropertiesDialog.init(track, callback,
				new TrackPropertiesDialogListener() {
					@Override
					public void dialogClosed() {
					}
				}, false);
		trackPropertiesDialog.show(callback.getFragmentManager(), "edit");
		return false;
	}

	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_edit;
	}

	@Override
	public boolean isEnabled() {
		Track track = context.getATContext().getLeadingDetailTrack();
		// Enabled only for a present own track that has an origin and is not show-only. Each call
		// re-reads the leading track, so the state follows whichever track is current.
		return track!=null && track.isOwnTrack() &&
				track.getOrigin() != null && !track.isToShowOnly();
	}

}
