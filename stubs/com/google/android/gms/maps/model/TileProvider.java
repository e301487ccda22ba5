// Stand-in for the Google Maps Android API interface TileProvider: the stand-in GoogleMap asks it for the tiles in view.
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
