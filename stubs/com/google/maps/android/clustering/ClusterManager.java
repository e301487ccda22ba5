// Stand-in for the android-maps-utils 0.4.3 class ClusterManager: keeps the items in the Algorithm
// given by setAlgorithm and has the renderer show the algorithm's clusters at the camera's zoom,
// synchronously on the calling thread.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap mMap;
    private Algorithm<T> mAlgorithm;
    private DefaultClusterRenderer<T> mRenderer;
    private Float mZoom;
    private OnClusterItemClickListener<T> mItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    /** Hands the items of the current algorithm to the new one (addItems), then clusters. */
    public void setAlgorithm(Algorithm<T> algorithm) {
        if (mAlgorithm != null) {
            algorithm.addItems(mAlgorithm.getItems());
        }
        mAlgorithm = algorithm;
        cluster();
    }

    /** Does not recluster; call cluster(). */
    public void addItem(T item) {
        mAlgorithm.addItem(item);
    }

    /** Does not recluster; call cluster(). */
    public void removeItem(T item) {
        mAlgorithm.removeItem(item);
    }

    public void cluster() {
        mRenderer.onClustersChanged(mAlgorithm.getClusters(mMap.getCameraPosition().zoom));
    }

    /** Reclusters when the map's zoom differs from the one at the last call. */
    @Override
    public void onCameraChange(CameraPosition position) {
        float zoom = mMap.getCameraPosition().zoom;
        if (mZoom == null || mZoom != zoom) {
            mZoom = zoom;
            cluster();
        }
    }

    /** Passes a click on an item's marker to the item-click listener; false for other markers. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        return item != null && mItemClickListener != null && mItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mItemInfoWindowClickListener != null) {
            mItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mItemInfoWindowClickListener = listener;
    }
}
