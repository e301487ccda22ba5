/*
 * One map choice in the drawer, pairing a label with a Google map type and optional tile overlay
 * options. Selecting it first removes the overlay added by the previous choice, then sets the map
 * type. When options exist, it also adds their overlay above the base map.
 */
package de.galbetra.app.drawer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import de.galbetra.app.R;
import de.galbetra.app.tiles.CachedTileProvider;

public class TileProviderRegistryItem implements DrawerItem {

	/**
	 * Static so the overlay added by one item can be removed when a different item is selected.
	 */
	private static TileOverlay mTileOverlay = null;

	private final int mapType;
	private final String text;
	private final TileOverlayOptions tileOverlayOptions;

	public TileProviderRegistryItem(String text, int mapType,
			TileOverlayOptions tileOverlayOptions) {
		this.text = text;
		this.mapType = mapType;
		this.tileOverlayOptions = tileOverlayOptions;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item_map;
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		// Removal happens before the map null check, so the old overlay is gone even when false is
		// returned.
		if (mTileOverlay != null) {
			mTileOverlay.remove();
		}
		GoogleMap map = handler.mDrawerActivity.getMap();
		if (map != null) {
			map.setMapType(mapType);
			// The activity learns whether a custom overlay is in use before that overlay is added.
			handler.mDrawerActivity.tileProviderChanged(tileOverlayOptions != null);
			if (tileOverlayOptions != null) {
				tileOverlayOptions.zIndex(1);
				mTileOverlay = map.addTileOverlay(tileOverlayOptions);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_map;
	}

	public String getMapId() {
		// Both accessors assume the options wrap a CachedTileProvider, as the registry builds
		// them. For built-in map types, both return null.
		return tileOverlayOptions!=null ? ((CachedTileProvider) tileOverlayOptions.getTileProvider()).getTileProvider().getMapId():null;
	}

	public CachedTileProvider getTileProvider() {
		return tileOverlayOptions!=null ? ((CachedTileProvider) tileOverlayOptions.getTileProvider()):null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
