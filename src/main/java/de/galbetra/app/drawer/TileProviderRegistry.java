/*
 * Lazily created singleton holding the fixed list of map choices offered in the drawer. init must
 * run before getRegistry, which otherwise throws. Later init calls keep the first instance and
 * ignore their context. The constructor builds the list once: two custom tile sources, each
 * wrapped in CachedTileProvider over a blank base map, then three built-in Google map types
 * without an overlay.
 */
package de.galbetra.app.drawer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;

import de.galbetra.app.R;
import de.galbetra.app.tiles.CachedTileProvider;
import de.galbetra.app.tiles.CycleMapTileProvider;
import de.galbetra.app.tiles.OpenStreetMapTileProvider;
import de.galbetra.app.util.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class TileProviderRegistry {

	private static TileProviderRegistry registry = null;

	/**
	 * Adding order here is the order callers see, because getTileProviders returns this list
	 * itself rather than a copy. Changes made through it therefore affect every user of the
	 * registry.
	 */
	private final List<TileProviderRegistryItem> mTileProviders = new ArrayList<TileProviderRegistryItem>();

	public static TileProviderRegistry getRegistry() {
		if (registry == null)
			throw new IllegalAccessError("TileProviderRegistry is no initialized");
		return registry;
	}

	public static void init(ContextWrapper context) {
		if (registry == null) {
			registry = new TileProviderRegistry(context);
		}
	}

	private TileProviderRegistry(ContextWrapper context) {
		String label;
		TileOverlayOptions options;

		label = context.getString(R.string.map_tile_osm);
		options = new TileOverlayOptions().tileProvider(new CachedTileProvider(
				new OpenStreetMapTileProvider(), context));
		// MAP_TYPE_NONE hides Google's own base tiles, so only the overlay from options is drawn.
		mTileProviders.add(new TileProviderRegistryItem(label,
				GoogleMap.MAP_TYPE_NONE, options));

		label = context.getString(R.string.map_tile_cyclemap);
		options = new TileOverlayOptions().tileProvider(new CachedTileProvider(
				new CycleMapTileProvider(), context));
		mTileProviders.add(new TileProviderRegistryItem(label,
				GoogleMap.MAP_TYPE_NONE, options));

		label = context.getString(R.string.map_tile_normal);
		// Built-in map types pass null options, which tells TileProviderRegistryItem to add no
		// overlay.
		mTileProviders.add(new TileProviderRegistryItem(label,
				GoogleMap.MAP_TYPE_NORMAL, null));

		label = context.getString(R.string.map_tile_terrain);
		mTileProviders.add(new TileProviderRegistryItem(label,
				GoogleMap.MAP_TYPE_TERRAIN, null));

		label = context.getString(R.string.map_tile_satellite);
		mTileProviders.add(new TileProviderRegistryItem(label,
				GoogleMap.MAP_TYPE_HYBRID, null));
	}

	public List<TileProviderRegistryItem> getTileProviders() {
		return mTileProviders;
	}

}
