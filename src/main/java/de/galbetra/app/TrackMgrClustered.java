/*
 * Wraps one track as an item in a marker clustering manager, so tracks appear as clustered markers
 * at their origin until one is selected and its line is drawn. The constructor registers the item
 * with the cluster manager at once. The renderer later hands the item its marker through
 * setMarker. The selection and info-window flags are kept here rather than read from the marker,
 * and each change of selection clears the manager's cluster cache.
 */
package de.galbetra.app;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import de.galbetra.app.trackdb.Track;

public class TrackMgrClustered extends TrackMgr implements ClusterItem {

    private final TrackMgrClusterManager mClusterMgr;
    private final TrackMgrClusterRenderer mRenderer;
    private Marker mMarker;
    private boolean mSelected = false;
    private boolean mShowInfoWindow = false;

    public TrackMgrClustered(Track pTrack, GoogleMap pMap, TrackMgrClusterManager pClusterMgr, TrackMgrClusterRenderer pRenderer) {
        super(pTrack, pMap);
        mClusterMgr = pClusterMgr;
        mRenderer = pRenderer;
        // Registering in the constructor puts every instance into the cluster manager from
        // creation; remove or setMarkerVisible(false) takes it out again.
        mClusterMgr.addItem(this);
    }

    public void adjustMarker() {
        // The marker is null until the renderer has called setMarker, so adjustment is skipped
        // before then.
        if (mMarker != null) {
            mRenderer.adjustMarker(mMarker, mTrack);
        }
    }

    @Override
    public void deselect() {
        super.deselect();
        mSelected = false;
        hideInfoWindow();
        // The cache is cleared after the flags change, so whatever the manager builds next reads
        // the new selection state.
        mClusterMgr.clearClusterCache();
    }

    @Override
    public void drawTrack() {
        super.drawTrack();
        mSelected = true;
        // The flag is set even when no marker exists yet, so the wanted info-window state is
        // recorded before a marker is attached.
        mShowInfoWindow = true;
        if (mMarker != null) {
            mMarker.showInfoWindow();
        }
        mClusterMgr.clearClusterCache();

    }

    /**
     * Equality, like hashCode below, rests only on the track id, so two wrappers of the same track
     * count as one item in hashed collections.
     */
    @Override public boolean equals(Object o) {
        if ((o == null) || !(o instanceof TrackMgrClustered)) {
            return false;
        }

        TrackMgrClustered t = (TrackMgrClustered) o;
        return mTrack.getTrackId().equals(t.mTrack.getTrackId());
    }

    @Override
    public LatLng getPosition() {
        return  new LatLng(mTrack.getOrigin().latitude , mTrack.getOrigin().longitude);
    }

    @Override
    public int hashCode() {
        return mTrack.getTrackId().intValue();
    }

    public void hideInfoWindow() {
        mShowInfoWindow = false;
        if (mMarker != null) {
            mMarker.hideInfoWindow();
        }
    }

    public boolean isInfoWindowShown() {
        return mShowInfoWindow;
    }

    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void remove() {
        super.remove();
        mClusterMgr.removeItem(this);
     }

    void setMarker(Marker m) {
        mMarker = m;
    }

    /**
     * Hiding takes the item out of clustering and also erases the drawn track line; showing only
     * re-adds the item and does not redraw the line.
     */
    public void setMarkerVisible(boolean isVisible) {
        if (isVisible) {
            mClusterMgr.addItem(this);
        } else {
            mClusterMgr.removeItem(this);
            removeTrack();
        }
    }

}
