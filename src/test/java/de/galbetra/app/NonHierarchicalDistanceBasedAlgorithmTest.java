/*
 * Checks a distance-based clustering algorithm over ClusterItem values. It checks that items close
 * together merge into one cluster at low zoom and split apart as the zoom rises. It also checks
 * that the algorithm keeps the very objects it was given, even though Item compares equal by
 * position. The algo field collects the items of each test, and sizes reads the cluster sizes back
 * in the order getClusters yields them.
 */
package de.galbetra.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class NonHierarchicalDistanceBasedAlgorithmTest {

    /** Equal by position, as two wrappers of one track are. */
    private static class Item implements ClusterItem {
        final LatLng position;

        Item(double lat, double lon) {
            position = new LatLng(lat, lon);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash both come from the position alone, so a new Item at the same
            // coordinates equals an older one; the identity test depends on exactly that.
            return o instanceof Item && ((Item) o).position.equals(position);
        }

        @Override
        public int hashCode() {
            return position.hashCode();
        }
    }

    /**
     * JUnit creates a new test object for each test method, so every test starts with an empty
     * algorithm and no items carry over.
     */
    private final NonHierarchicalDistanceBasedAlgorithm<Item> algo = new NonHierarchicalDistanceBasedAlgorithm<>();

    /**
     * Collects each cluster's size in iteration order; the assertions compare whole lists, so they
     * rely on that order, e.g. the 2 before the 1 at zoom 12.
     */
    private List<Integer> sizes(double zoom) {
        List<Integer> sizes = new ArrayList<>();
        for (Cluster<Item> cluster : algo.getClusters(zoom)) {
            sizes.add(cluster.getSize());
        }
        return sizes;
    }

    @Test
    public void nearItemsClusterAtLowZoomAndSeparateAtHighZoom() {
        // Lichtenstein start and its castle 90 m away; Urach 14 km away
        algo.addItems(Arrays.asList(new Item(48.4094, 9.2581), new Item(48.4100, 9.2590), new Item(48.4930, 9.3990)));

        // At zoom 8 all three points, the one 14 km away included, fall into one cluster; at 12
        // only the two points 90 m apart stay together; at 18 each stands alone.
        assertEquals(Arrays.asList(3), sizes(8));
        assertEquals(Arrays.asList(2, 1), sizes(12));
        assertEquals(Arrays.asList(1, 1, 1), sizes(18));
    }

    @Test
    public void itemsAreHeldByIdentity() {
        Item a = new Item(48.4094, 9.2581);
        Item b = new Item(48.4930, 9.3990);
        algo.addItem(a);
        algo.addItems(Arrays.asList(a, b));
        // a is added once alone and once in the list, yet only two items are held, a then b.
        assertEquals("re-adding changes nothing", Arrays.asList(a, b), new ArrayList<>(algo.getItems()));

        // replacement equals a by position but is a different object.
        Item replacement = new Item(48.4094, 9.2581);
        algo.addItem(replacement);
        // Under identity, replacement is kept beside a, removing a takes out only a, and removing
        // a fresh Item at b's position removes nothing; so b and replacement remain in that order,
        // and assertSame rejects an equal but other object.
        algo.removeItem(a);
        algo.removeItem(new Item(48.4930, 9.3990));

        Iterator<Item> held = algo.getItems().iterator();
        assertSame(b, held.next());
        assertSame(replacement, held.next());
        assertEquals(2, algo.getItems().size());
    }
}
