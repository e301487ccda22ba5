// Stand-in for the Google Maps Android API class TileOverlay: a tile layer on the stand-in GoogleMap,
// holding the tiles the map last fetched for the view.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TileOverlay {

    private final GoogleMap map;
    private final TileProvider tileProvider;
    private final float zIndex;
    private final Map<String, Tile> tiles = new LinkedHashMap<>();

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        tileProvider = options.getTileProvider();
        zIndex = options.zIndex;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Tiles in view keyed "zoom/x/y", filled by the map after each camera change. */
    public Map<String, Tile> getTiles() {
        return tiles;
    }

    public void remove() {
        map.remove(this);
    }
}
