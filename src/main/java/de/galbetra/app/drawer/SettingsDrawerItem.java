/*
 * Drawer entry that opens the settings screen. Its label is read once from resources when the item
 * is built. Selecting it launches SettingsActivity for a result, so the hosting GalbetraActivity
 * gets the outcome under Constants.REQUEST_CODE_SETTINGS.
 */
package de.galbetra.app.drawer;

import android.content.Intent;

import de.galbetra.app.Constants;
import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.R;
import de.galbetra.app.settings.SettingsActivity;

public class SettingsDrawerItem implements DrawerItem {

	/**
	 * Typed as GalbetraActivity rather than a plain context because itemSelected calls
	 * startActivityForResult on it.
	 */
	private final GalbetraActivity context;
	private final String name;

	public SettingsDrawerItem(GalbetraActivity context) {
		this.context = context;
		this.name = context.getString(R.string.drawer_label_settings);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item_help;
	}

	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_settings;
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		Intent settings_intent = new Intent(context, SettingsActivity.class);
		context.startActivityForResult(settings_intent, Constants.REQUEST_CODE_SETTINGS);
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
