/*
 * Drawer entry, labeled with the full changelog title, that shows the full-log dialog of a
 * ChangeLog built on the stored context. It returns false so the drawer's checked entry does not
 * move.
 */
package de.galbetra.app.drawer;

import android.content.Context;

import de.galbetra.app.R;
import de.galbetra.app.util.ChangeLog;

public class ChangeLogDrawerItem implements DrawerItem {
	private final Context mContext;
	private final String mName;
	
	public ChangeLogDrawerItem(Context context) {
		mContext = context;
		mName = context.getString(R.string.changelog_full_title);
	}
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		// A new ChangeLog is built on every click.
		ChangeLog cl = new ChangeLog(mContext);
		cl.getFullLogDialog().show();
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_about;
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
