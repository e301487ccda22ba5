/*
 * Draws one track on a Google map as a red polyline with a marker per waypoint, and moves the
 * camera to it. drawTrack clears any earlier drawing, then builds the line and the waypoint
 * markers; addTrackPoint and addWaypoint extend that drawing, and removeTrack clears it. Markers
 * are kept in a map keyed by waypoint, so getWpt can find the waypoint of a tapped marker and
 * removeWaypoint can take out a single one.
 */
package de.galbetra.app;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.galbetra.app.trackdb.LatiLongBounds;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.util.MarkerOptionsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackMgr {

    final Track mTrack;

    private Polyline mTrackLine;
    private Map<Wpt, Marker> mWaypoints = new HashMap<>();
    final GoogleMap map;

    public Track getTrack() {
        return mTrack;
    }

    public Long getTrackId() {
        return mTrack.getTrackId();
    }

    TrackMgr(Track track, GoogleMap map) {
        this.mTrack = track;
        this.map = map;
    }

    private PolylineOptions trackLineOptions;

    private LatLngBounds bounds(LatiLongBounds bounds) {
        return new LatLngBounds(new LatLng(bounds.southwest.latitude, bounds.southwest.longitude), new LatLng(bounds.northeast.latitude, bounds.northeast.longitude));
    }

    /**
     * True when the corners lie less than 1.0 apart in the units LatiLong.distance returns, as
     * with a single-point track whose bounds collapse.
     */
    private boolean isBoundsToSmall(LatiLongBounds bounds) {
        return bounds.northeast.distance(bounds.southwest) < 1.0;
    }

    /**
     * Needs drawTrack first, which sets trackLineOptions and mTrackLine; the new polyline is built
     * from all accumulated points before the old one is removed.
     */
    void addTrackPoint(TrackPoint trackPoint) {
        trackLineOptions.add(new LatLng(trackPoint.latitude, trackPoint.longitude));

        Polyline polyline = map.addPolyline(trackLineOptions);

        mTrackLine.remove();
        mTrackLine = polyline;
    }

    public void addWaypoint(Wpt waypoint) {
        MarkerOptions markerOptions = createWaypointMarkerOptions(waypoint);

        Marker waypointMarker = map.addMarker(markerOptions);
        mWaypoints.put(waypoint, waypointMarker);
    }

    /**
     * Package-private and non-final, so a subclass in the same package can change the waypoint
     * marker or the line style.
     */
    @NonNull
    MarkerOptions createWaypointMarkerOptions(Wpt waypoint) {
        return MarkerOptionsFactory.createWaypointMarkerOptions(waypoint);
    }

    public void deselect() {
        removeTrack();
    }

    public void drawTrack() {
        removeTrack();

        trackLineOptions = getTracklineOptions();
        // Iterates a copy, so points added to the track during the loop are not visited here.
        List<TrackPoint> list = new ArrayList<TrackPoint>(mTrack.getTrackpoints());
        for (TrackPoint trackPoint : list) {
            trackLineOptions.add(new LatLng(trackPoint.latitude, trackPoint.longitude));
        }
        // Z-index 10 places the track above the route calculator line, which uses 2.
        trackLineOptions.zIndex(10.0f);

        mTrackLine = map.addPolyline(trackLineOptions);

        for (Wpt wpt : mTrack.getWaypoints()) {
            addWaypoint(wpt);
        }
    }

    @NonNull
    PolylineOptions getTracklineOptions() {
        return new PolylineOptions().width(7.0f).color(Color.RED);
    }

    /**
     * Linear scan by marker equality; returns null when the marker is not a waypoint marker of
     * this track.
     */
    public Wpt getWpt(Marker tMarker) {
        Wpt ret = null;
        for (Map.Entry<Wpt, Marker> entry : mWaypoints.entrySet()) {
            if (entry.getValue().equals(tMarker)) {
                ret = entry.getKey();
                break;
            }
        }
        return ret;
    }

    public void moveToTrack(boolean animated) {
        CameraUpdate cameraUpdate;
        LatiLongBounds bounds = this.mTrack.getBounds();
        try {
            // Tiny bounds are not fitted; the camera centres on the track origin at zoom 15
            // instead, otherwise it fits the bounds with 50 px padding.
            if (isBoundsToSmall(bounds)) {
                LatLng origPos = new LatLng(mTrack.getOrigin().latitude, mTrack.getOrigin().longitude);
                cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(origPos).zoom(15).build());
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds(bounds), 50);
            }
            if (animated) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        } catch (IllegalStateException ise) {
            // Map not laid out yet, so use an explicit viewport size
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds(bounds), 500, 500, 50);

            if (animated) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        }

    }

    public void remove() {
        removeTrack();
    }

    /**
     * Both deselect and remove end here; with nothing drawn it does nothing.
     */
    void removeTrack() {
        if (mTrackLine != null) {
            mTrackLine.remove();
            mTrackLine = null;
        }
        if (mWaypoints.size() > 0) {
            for (Marker marker : mWaypoints.values()) {
                marker.remove();
            }
            mWaypoints = new HashMap<>();
        }
    }

    /**
     * The waypoint must have a marker here; its entry leaves the map and its marker leaves the map
     * view.
     */
    public void removeWaypoint(Wpt waypoint) {
        mWaypoints.remove(waypoint).remove();
    }

}
