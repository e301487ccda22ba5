package de.galbetra.app.drawer;

import android.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;

/**
 * Host of the drawer. Its fragment manager is used to show drawer dialogs.
 */
public interface DrawerActivity {
	/** Called when a tile provider is changed */
	void tileProviderChanged(boolean hasTileOverlay);
	GoogleMap getMap();
	FragmentManager getFragmentManager();
}
