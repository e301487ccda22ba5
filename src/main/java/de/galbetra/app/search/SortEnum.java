/*
 * Lists the sort orders offered for search results. Each constant holds the string resource id of
 * its label. getDisplayValues builds the labels in declaration order. valueOf(Context,
 * CharSequence) maps a displayed label back to its constant by comparing it with each localized
 * label.
 */
package de.galbetra.app.search;

import android.content.Context;
import android.support.annotation.NonNull;

import de.galbetra.app.R;

import java.util.ArrayList;
import java.util.List;

public enum SortEnum {
    GAP_MAP_CENTER(R.string.sort_by_gap_map_center),
    DISTANCE_UP(R.string.sort_by_distance_up),
    DISTANE_DOWN(R.string.sort_by_distance_down),
    DURATION_UP(R.string.sort_by_duration_up),
    DURATION_DOWN(R.string.sort_by_duration_down),
    ALTITUDE_UP(R.string.sort_by_altitude_up),
    ALTITUDE_DOWN(R.string.sort_by_altitude_down),
    STARTTIME_OLDER_FIRST(R.string.sort_by_starttime_older_first),
    STARTTIME_JUNGER_FIRST(R.string.sort_by_starttime_junger_first);

    /**
     * String resource id of the label shown to the user for this order.
     */
    private final int sortTextId;

    SortEnum(int sortTextId) {
        this.sortTextId = sortTextId;
    }

    /**
     * Index i of the returned array is the label of values()[i], so a picker's selected index maps
     * straight back to a constant.
     */
    public static CharSequence[] getDisplayValues(@NonNull final Context context) {
        List<CharSequence> list = new ArrayList<CharSequence>();
        for (SortEnum sortEnum : SortEnum.values()) {
            list.add(context.getString(sortEnum.getSortTextId()));
        }
        return list.toArray(new CharSequence[SortEnum.values().length]);
    }

    private int getSortTextId() {
        return sortTextId;
    }

    /**
     * Returns null when no label matches. Because String.equals only accepts another String, a
     * CharSequence that is not a String, such as a Spannable, never matches.
     */
    public static SortEnum valueOf(@NonNull final Context context, @NonNull CharSequence charSequence) {
        for(SortEnum sortEnum : SortEnum.values()) {
            if(context.getString(sortEnum.getSortTextId()).equals(charSequence)) {
                return sortEnum;
            }
        }
        return null;
    }
}
