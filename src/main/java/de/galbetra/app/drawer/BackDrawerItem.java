/*
 * Drawer entry that takes the user from the detail screen back to track selection. On click it
 * calls the detail activity's onBackPressed with the previously checked drawer position.
 */
package de.galbetra.app.drawer;

import de.galbetra.app.R;
import de.galbetra.app.detail.DetailActivity;

public class BackDrawerItem implements DrawerItem {
	private final String mName;
	private final DetailActivity mDetailActivity;
	
	public BackDrawerItem(DetailActivity activity) {
		mDetailActivity = activity;
		
		mName = activity.getString(R.string.drawer_label_track_selection);
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		mDetailActivity.onBackPressed(oldPosition);
		// False keeps the old entry checked.
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}

	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_previous_item_dark;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
