/*
 * Supplies the drawer items, map, progress bar and context wrapper that a map-area download needs.
 */
package de.galbetra.app.drawer;

import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;

import de.galbetra.app.util.ContextWrapper;

public interface DownloadMapHandler {
	DrawerItem getDrawerItem(int checkedItemPosition);
	GoogleMap getMap();
	ProgressBar getProgressBar();
	ContextWrapper getContextWrapper();
}
