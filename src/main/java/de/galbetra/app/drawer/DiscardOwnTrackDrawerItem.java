/*
 * Drawer entry that hands the discarding of the leading detail track to a DiscardOwnTrackHandler,
 * passing the previously checked position. It is enabled only for an own track that has an origin
 * and is not show-only.
 */
package de.galbetra.app.drawer;

import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.util.ContextWrapper;

public class DiscardOwnTrackDrawerItem implements DrawerItem {
	private final ContextWrapper context;
	private final DiscardOwnTrackHandler discardHandler;
	
	public DiscardOwnTrackDrawerItem(ContextWrapper context,
			DiscardOwnTrackHandler discardHandler) {
		this.context = context;
		this.discardHandler = discardHandler;
	}
	
	@Override
	public boolean isEnabled() {
		// The check runs on every call, so the entry's state follows the current leading track; a
		// null track disables it.
		Track track = context.getATContext().getLeadingDetailTrack();
		if (track != null && track.isOwnTrack()
				&& track.getOrigin() != null) {
			return ( ! track.isToShowOnly());
		}
		return false;
	}
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		discardHandler.discardOwnTrack(oldPosition);
		return false;
	}
	
	@Override
	public String toString() {
		return context.getString(R.string.drawer_label_discard);
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_discard;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item;
	}
}
