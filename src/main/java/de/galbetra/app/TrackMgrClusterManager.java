/*
 * Cluster manager that remembers the last algorithm set, so clearClusterCache can hand that same
 * algorithm to the superclass again; setAlgorithm must be called before clearClusterCache.
 */
package de.galbetra.app;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;

public class TrackMgrClusterManager extends ClusterManager<TrackMgrClustered> {

    private Algorithm<TrackMgrClustered> mAlgorithm;

    public TrackMgrClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }

    @Override
    public void setAlgorithm(Algorithm<TrackMgrClustered> algorithm) {
        mAlgorithm = algorithm;
        super.setAlgorithm(algorithm);
    }

    public void clearClusterCache() {
        super.setAlgorithm(mAlgorithm);
    }
}
