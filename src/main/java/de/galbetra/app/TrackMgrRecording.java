/*
 * Shows a track while it is being recorded: the line is drawn in blue, waypoints use the shared
 * factory's marker options, and one recording marker follows the track. Each added track point
 * replaces that marker, and removeTrack clears it along with the base drawing.
 */
package de.galbetra.app;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.MarkerOptionsFactory;

public class TrackMgrRecording extends TrackMgr {

    private final ContextWrapper context;
    private Marker marker;

    public TrackMgrRecording(ContextWrapper pContext, Track pTrack, GoogleMap pMap) {
        super(pTrack, pMap);
        context = pContext;
    }

    @Override
    public void addTrackPoint(TrackPoint pPoint) {
        super.addTrackPoint(pPoint);

        // The new marker is added before the old one is removed, so the track is never shown
        // without a marker in between.
        Marker oldMarker = marker;

        MarkerOptions markerOptions = MarkerOptionsFactory.createTrackRecordingMarkerOptions(mTrack, context);
        marker = map.addMarker(markerOptions);

        if (oldMarker != null) {
            oldMarker.remove();
        }
    }

    @NonNull
    @Override
    protected MarkerOptions createWaypointMarkerOptions(Wpt pWpt) {
        return MarkerOptionsFactory.createWaypointMarkerOptions(pWpt);
    }

    @Override
    public void drawTrack() {
        super.drawTrack();
        // Without an origin no marker is drawn here; the first addTrackPoint call creates one.
        if (mTrack.getOrigin() != null) {
            MarkerOptions markerOptions = MarkerOptionsFactory.createTrackRecordingMarkerOptions(mTrack, context);
            marker = map.addMarker(markerOptions);
        }
    }

    @NonNull
    @Override
    protected PolylineOptions getTracklineOptions() {
        // Width 7 and z-index 3 fix how thick the line is and how it stacks against other map
        // shapes, where a higher z-index draws on top.
        return new PolylineOptions().width(7).color(Color.BLUE).zIndex(3);
    }


    @Override
    void removeTrack() {
        super.removeTrack();
        if (marker != null) {
            marker.remove();
        }
    }
}
