/*
 * Drawer entry that passes the help URL and the help title to SendIntentWithoutAT. The label and
 * URL are resolved in the constructor, while the title is looked up on each click.
 */
package de.galbetra.app.drawer;

import android.content.Context;

import de.galbetra.app.R;
import de.galbetra.app.util.SendIntentWithoutAT;

public class HelpDrawerItem implements DrawerItem {
	private final Context mContext;
	private final String mUrl;
	private final String mName;
	
	public HelpDrawerItem(Context context) {
		mContext = context;
		
		mName = mContext.getString(R.string.drawer_label_help);
		mUrl = mContext.getString(R.string.url_help);
	}
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		SendIntentWithoutAT.sendIntent(mContext.getString(R.string.title_help), mUrl, mContext);
		// Returning false leaves the drawer's checked entry where it was.
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_help;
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
