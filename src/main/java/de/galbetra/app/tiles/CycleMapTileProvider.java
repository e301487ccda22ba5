/*
 * Builds cycle-map tile URLs from zoom and tile coordinates, and uses the id hab as the cache-key
 * prefix.
 */
package de.galbetra.app.tiles;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class CycleMapTileProvider extends ATTileProvider {

    private static final String URL = "http://tile.thunderforest.com/cycle/%d/%d/%d.png";


    @Override
    public String getMapId() {

        return "hab";
    }


    @Override
    public URL getTileUrl(int x, int y, int z) {

        try {
            // Locale.US keeps ASCII digits; the order is zoom, x, then y.
            return new URL(String.format(Locale.US, URL, z, x, y));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
