// Stand-in for the Google Maps Android API class Projection: the visible region follows from the
// camera, a nominal view of WIDTH x HEIGHT px and 256 px Web-Mercator tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final int WIDTH = 1080, HEIGHT = 1920, TILE = 256;

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double[] b = bounds(camera);
        return new VisibleRegion(new LatLngBounds(new LatLng(lat(b[3]), lng(b[0])), new LatLng(lat(b[1]), lng(b[2]))));
    }

    /** The visible world rectangle {left, top, right, bottom} in Mercator units (the world is 0..1). */
    static double[] bounds(CameraPosition camera) {
        double scale = TILE * Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude), y = y(camera.target.latitude);
        double w = WIDTH / 2.0 / scale, h = HEIGHT / 2.0 / scale;
        return new double[] {Math.max(0, x - w), Math.max(0, y - h), Math.min(1, x + w), Math.min(1, y + h)};
    }

    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return (x - 0.5) * 360;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
    }
}
