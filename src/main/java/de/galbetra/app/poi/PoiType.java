/*
 * Lists the POI categories the app can show, tying a display-name string resource and a marker
 * icon to a tag key and value. The stored POI preferences hold these constant names, and
 * PoiLoaderTask maps them back with valueOf, so renaming a constant turns an existing saved
 * selection into an unknown name that gets dropped.
 */
package de.galbetra.app.poi;

import de.galbetra.app.R;

/**
 * Stores all type of POIs.
 *
 */
public enum PoiType {

    VIEWPOINT(R.string.poi_name_viewpoint, "tourism", "viewpoint", R.drawable.panoramicview),
    PARKING(R.string.poi_name_parking, "amenity", "parking", R.drawable.parkinggarage),
    TOILETS(R.string.poi_name_toilets, "amenity", "toilets", R.drawable.toilets),
    BEERGARDEN(R.string.poi_name_beergarden, "amenity", "biergarten", R.drawable.beergarden),
    RESTAURANT(R.string.poi_name_restaurant, "amenity", "restaurant", R.drawable.restaurant),
    CASTLE(R.string.poi_name_castle, "historic", "castle", R.drawable.castle),
    PICNIC(R.string.poi_name_picnic, "tourism", "picnic_site", R.drawable.picnic),
    HOTEL(R.string.poi_name_hotel, "tourism", "hotel", R.drawable.hotel),
    BUSSTOP(R.string.poi_name_busstop, "highway", "bus_stop", R.drawable.busstop),
    ATTRACTION(R.string.poi_name_attraction, "tourism", "attraction", R.drawable.star),
    CAVE_ENTRANCE(R.string.poi_name_cave_entrance, "natural", "cave_entrance", R.drawable.cave);

    /**
     * Drawable resource id, used by PoiMarkerManager both for map markers and for the image in the
     * POI dialog.
     */
    private final int icon;
    private final int poiName;
    private final String type;
    private final String typeKey;
    private final String typeName;

    PoiType(final int poiName, final String typeKey, final String typeName, final int icon) {
        this.poiName = poiName;
        this.typeKey = typeKey;
        this.typeName = typeName;
        // Combined key=value form; for example "amenity" and "parking" give "amenity=parking".
        this.type = typeKey + "=" + typeName;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public int getPoiName() {
        return poiName;
    }

    public String getType() {
        return type;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getTypeName() {
        return typeName;
    }
}
