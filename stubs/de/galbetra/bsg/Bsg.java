package de.galbetra.bsg;

// Stand-in for the maker's separate reserve-zone library: the zones and ways read by BsgReader.

import de.galbetra.app.trackdb.LatiLong;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bsg {

    final Map<String, List<LatiLong>> zone = new LinkedHashMap<>();

    final List<List<LatiLong>> ways = new ArrayList<>();

    /**
     * @return zone name to its ring of points
     */
    public Map<String, List<LatiLong>> getZone() {
        return zone;
    }

    public List<List<LatiLong>> getWays() {
        return ways;
    }
}
