/*
 * Checks LatLngConverter's tile numbering: a point's tile indices, tile edges that enclose the
 * point, and the results at the world's edges at zoom 3.
 */
package de.galbetra.app.util;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LatLngConverterTest {

    private final LatLngConverter converter = new LatLngConverter();

    @Test
    public void tileNumbersAndTheirEdges() {
        LatLng lichtenstein = new LatLng(48.4094, 9.2581);
        int x = converter.getXTile(lichtenstein, 13);
        int y = converter.getYTile(lichtenstein, 13);
        // At zoom 13 there are 8192 columns: (9.2581 + 180) / 360 * 8192 = 4306.7, which truncates
        // to 4306.
        assertEquals(4306, x);
        assertEquals(2833, y);
        assertTrue(converter.getLongitude(x, 13) <= 9.2581 && 9.2581 < converter.getLongitude(x + 1, 13));
        assertTrue(converter.getLatitude(y + 1, 13) < 48.4094 && 48.4094 <= converter.getLatitude(y, 13));

        assertEquals(0, converter.getXTile(new LatLng(0, -180), 3));
        // By that formula, longitude 180 gives 8 at zoom 3, so 7 means it is kept to the last
        // column.
        assertEquals(7, converter.getXTile(new LatLng(0, 180), 3));
        assertEquals(0, converter.getYTile(new LatLng(89, 0), 3));
        assertEquals(7, converter.getYTile(new LatLng(-89, 0), 3));
        // Row 4 of 8 at zoom 3 starts at the middle of the map, the equator.
        assertEquals(0, converter.getLatitude(4, 3), 1e-9);
    }
}
