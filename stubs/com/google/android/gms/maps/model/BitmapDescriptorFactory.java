// Stand-in for the Google Maps Android API class BitmapDescriptorFactory; needs no initialised map.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
