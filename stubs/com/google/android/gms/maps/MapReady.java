// Part of the Google Maps Android API stand-in: what MapFragment and SupportMapFragment share, the map
// and the getMapAsync callbacks that wait for the fragment's view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

final class MapReady {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Supplier<View> view;

    MapReady(Supplier<View> view) {
        this.view = view;
    }

    /** The fragment's view; the waiting callbacks are called once it exists. */
    View createView(Context context) {
        for (OnMapReadyCallback callback : waiting) {
            getMapAsync(callback);
        }
        waiting.clear();
        return new FrameLayout(context);
    }

    /** Calls back posted to the main looper, or once the view exists. */
    void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view.get() != null) {
                callback.onMapReady(map);
            } else {
                waiting.add(callback);
            }
        });
    }
}
