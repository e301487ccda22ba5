/*
 * Converts between coordinates and slippy-map tile numbers at zoom z; tile-to-coordinate methods
 * give a tile's north-west corner, and coordinate-to-tile methods clamp into 0..2^z-1.
 */
package de.galbetra.app.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between coordinates and slippy map tile numbers.
 */
@SuppressWarnings("WeakerAccess")
public class LatLngConverter {

	public double getLatitude(int y, int z) {
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}


	public double getLongitude(int x, int z) {
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}


	public int getXTile(LatLng location, int zoomLevel) {
		// Clamping covers the map edge: longitude 180 at zoom 1 gives floor(360/360*2)=2, which
		// becomes tile 1.
		int xtile = (int) Math.floor((location.longitude + 180) / 360 * (1 << zoomLevel));
		if (xtile < 0) {
			xtile = 0;
		}
		if (xtile >= (1 << zoomLevel)) {
			xtile = ((1 << zoomLevel) - 1);
		}
		return xtile;
	}


	/**
	 * Latitudes beyond the projection's range land outside 0..2^z-1 and are clamped to the first
	 * or last row.
	 */
	public int getYTile(LatLng location, int zoomLevel) {
		int ytile = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(location.latitude)) + 1 / Math.cos(Math.toRadians(location.latitude))) / Math.PI) / 2 * (1 << zoomLevel));
		if (ytile < 0) {
			ytile = 0;
		}
		if (ytile >= (1 << zoomLevel)) {
			ytile = ((1 << zoomLevel) - 1);
		}
		return ytile;
	}
}
