package de.galbetra.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups items by screen distance: each item not yet in a cluster starts one and takes in all free
 * items within MAX_DISTANCE dp of it at the given zoom. Items are held by identity, since equal
 * wrappers of one track may be held at the same time while one replaces the other, and the cluster
 * manager re-adds all held items on every cache clear.
 */
public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    private static final double MAX_DISTANCE = 100;

    private final List<T> mItems = new ArrayList<>();

    /** Ignores an instance already held. */
    @Override
    public synchronized void addItem(T item) {
        if (indexOf(item) < 0) {
            mItems.add(item);
        }
    }

    @Override
    public synchronized void addItems(Collection<T> items) {
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public synchronized void clearItems() {
        mItems.clear();
    }

    @Override
    public synchronized void removeItem(T item) {
        int i = indexOf(item);
        if (i >= 0) {
            mItems.remove(i);
        }
    }

    private int indexOf(T item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        // World coordinates 0..1 (Web Mercator); one 256 dp tile spans 1 / 2^zoom of the world.
        double span = MAX_DISTANCE / 256 / Math.pow(2, (int) zoom);
        int n = mItems.size();
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng position = mItems.get(i).getPosition();
            double sin = Math.sin(Math.toRadians(position.latitude));
            x[i] = position.longitude / 360 + 0.5;
            y[i] = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
        boolean[] taken = new boolean[n];
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            if (taken[i]) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(mItems.get(i).getPosition());
            for (int j = i; j < n; j++) {
                if (!taken[j] && Math.abs(x[j] - x[i]) <= span && Math.abs(y[j] - y[i]) <= span) {
                    taken[j] = true;
                    cluster.add(mItems.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /** A copy, so callers may change the held items while going through it. */
    @Override
    public synchronized Collection<T> getItems() {
        return new ArrayList<>(mItems);
    }
}
