/*
 * Represents a point of interest whose equality depends on the id alone, so two instances with the
 * same id are equal whatever their name, tags or location. hashCode casts the id to int, keeping
 * its low 32 bits. For example, id 4294967297 hashes to 1, which still agrees with equals because
 * equal ids give equal hashes. The tag map is mutable and is filled directly through getTags.
 */
package de.galbetra.app.poi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Poi {

    private long id;
    private String category;
    private String name;
    private LatLng location;
    private final Map<String, String> tags = new HashMap<>();
    private PoiType type;

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Poi && this.id == ((Poi) o).id;
    }

    public String getCategory() {
        return this.category;
    }

    public long getId() {
        return this.id;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns a new sorted copy of the keys, so sorting never changes the underlying map.
     */
    public List<String> getTagKeysSorted() {
        final List<String> result = new ArrayList<>(this.tags.keySet());
        Collections.sort(result);
        return result;
    }

    public Map<String, String> getTags() {
        return this.tags;
    }

    public PoiType getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(PoiType type) {
        this.type = type;
    }
}
