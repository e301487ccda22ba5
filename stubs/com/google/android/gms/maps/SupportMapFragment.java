// Stand-in for the Google Maps Android API class SupportMapFragment: a support-library fragment whose view
// is a plain FrameLayout; it hands its stand-in GoogleMap to getMapAsync callbacks once the view exists.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final MapReady ready = new MapReady(this::getView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ready.createView(inflater.getContext());
    }

    /** Calls back posted to the main looper, or once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        ready.getMapAsync(callback);
    }
}
