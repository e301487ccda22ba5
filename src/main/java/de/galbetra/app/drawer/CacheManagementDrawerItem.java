/*
 * Drawer entry that opens the cache management dialog and returns false, so the previous entry
 * stays checked. The dialog is shown through the drawer activity's fragment manager, which it
 * reaches through the handler's package-visible mDrawerActivity field.
 */
package de.galbetra.app.drawer;

import android.content.Context;

import de.galbetra.app.R;
import de.galbetra.app.cache.CacheManagementDialog;

public class CacheManagementDrawerItem implements DrawerItem {
	private final String mName;

	public CacheManagementDrawerItem(Context context) {
		mName = context.getString(R.string.drawer_label_cache_management);
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		CacheManagementDialog dialog = new CacheManagementDialog();
		// The tag "cache" identifies the dialog inside the fragment manager.
		dialog.show(handler.mDrawerActivity.getFragmentManager(), "cache");
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_sd_storage;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item_help;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
