/*
 * Renders each clustered track as a marker styled by MarkerOptionsFactory.
 */
package de.galbetra.app;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.galbetra.app.trackdb.Track;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.MarkerOptionsFactory;

public class TrackMgrClusterRenderer extends DefaultClusterRenderer<TrackMgrClustered> {

    private final ContextWrapper mContext;

    public TrackMgrClusterRenderer(ContextWrapper context, GoogleMap map, ClusterManager<TrackMgrClustered> clusterManager) {
        super(context.getActivityContext(), map, clusterManager);
        mContext = context;
    }

    /**
     * Restyles a marker already on the map, unlike the render hooks, which style the options
     * before the marker exists.
     */
    public void adjustMarker(Marker marker, Track track) {
        MarkerOptionsFactory.adjustTrackMarker(track, marker, mContext);
    }

    /**
     * Runs the default setup first, then lets the factory style the options from the item's track.
     */
    @Override
    protected void onBeforeClusterItemRendered(TrackMgrClustered item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        MarkerOptionsFactory.buildTrackMarkerOptions(item.getTrack(), markerOptions, mContext);
    }

    /**
     * Stores the created marker on the item, then shows or hides its info window by the item's
     * flag, so a re-rendered marker keeps the info window state the item records.
     */
    @Override
    protected void onClusterItemRendered(TrackMgrClustered item, Marker marker) {
        super.onClusterItemRendered(item, marker);

        item.setMarker(marker);
        if(item.isInfoWindowShown()) {
            marker.showInfoWindow();
        } else {
            marker.hideInfoWindow();
        }
    }
}
