// Stand-in for the Google Maps Android API class CameraUpdateFactory; needs no initialised map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(camera -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, camera.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, camera.zoom - 1));
    }

    /** Fits the bounds into the nominal view size of the stand-in map. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, Projection.WIDTH, Projection.HEIGHT, padding);
    }

    /** Centres on the bounds with the zoom that fits them into width x height px less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double left = Projection.x(bounds.southwest.longitude), right = Projection.x(bounds.northeast.longitude);
        double top = Projection.y(bounds.northeast.latitude), bottom = Projection.y(bounds.southwest.latitude);
        double fit = Math.min((width - 2.0 * padding) / (right - left), (height - 2.0 * padding) / (bottom - top));
        float zoom = (float) (Math.log(fit / Projection.TILE) / Math.log(2));
        LatLng centre = new LatLng(Projection.lat((top + bottom) / 2), Projection.lng((left + right) / 2));
        return new CameraUpdate(camera -> new CameraPosition(centre, zoom));
    }
}
