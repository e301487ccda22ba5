/*
 * Cache kinds shown in the cache dialog, each with a string resource label and a display position
 * that orders the rows and maps a row index back to a type.
 */
package de.galbetra.app.cache;

import de.galbetra.app.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum CacheType {
    TOUR(R.string.cache_label_track, 0),
    MAP(R.string.cache_label_map, 1),
    POI(R.string.cache_label_poi, 2),
    BLOG(R.string.cache_label_blog, 3),
    IMAGES(R.string.cache_label_images, 4);

    private final int label;
    private final int position;

    CacheType(int pLabel, int pPostion) {
        label = pLabel;
        position = pPostion;
    }

    /**
     * Linear search by position; it returns null for a position that no constant has, e.g. 5.
     */
    public static CacheType valueOf(int pPosition) {
        for (CacheType type : values()) {
            if (type.position==pPosition) {
                return type;
            }
        }
        return null;
    }

    public static List<CacheType> valuesSorted() {
        List<CacheType> values = Arrays.asList(values());
        // Sorts by the difference of positions, which are 0 to 4, so the subtraction cannot
        // overflow; the list from Arrays.asList is fixed-size.
        Collections.sort(values, (o1, o2) -> o1.position - o2.position);
        return values;
    }
    
    public int getLabel() {
        return label;
    }


}
