/*
 * Checks that PoiLoader builds POIs from a cached Overpass JSON answer without asking the web. The
 * test writes the answer into the pois cache directory under the name the loader looks up for the
 * bounds, then checks that the overpass request count is unchanged. The answer holds a named node,
 * an unnamed way and a relation without a center, to show how each becomes a POI or is dropped.
 */
package de.galbetra.app.poi;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.RunningApp;
import de.galbetra.app.detail.SplashScreenActivity;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.LatLngConverter;
import de.galbetra.web.StandInWeb;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PoiLoaderTest extends RunningApp {

    /**
     * The node has both its own lat/lon and a center of 1,1, and the assertions expect its own
     * position. The way has only a center.
     */
    private static final String JSON = "{\"version\":0.6,\"elements\":[\n"
            + "{\"type\":\"node\",\"id\":1001,\"lat\":48.4101,\"lon\":9.2577,\"center\":{\"lat\":1,\"lon\":1},\"tags\":{\"amenity\":\"parking\","
            + "\"fee\":\"no\",\"contact:phone\":\"+49 7129 4102\",\"wikipedia\":\"de:Schloss Lichtenstein\",\"name\":\"Wanderparkplatz\"}},\n"
            + "{\"type\":\"way\",\"id\":2002,\"center\":{\"lat\":48.4150,\"lon\":9.2610},\"tags\":{\"capacity\":\"40\",\"amenity\":\"parking\"}},\n"
            + "{\"type\":\"relation\",\"id\":3003,\"tags\":{\"amenity\":\"parking\"}}]}";

    @Test
    public void cachedOverpassAnswerBecomesPois() throws Exception {
        LatLng sw = new LatLng(48.4100, 9.2570);
        LatLng ne = new LatLng(48.4105, 9.2580);
        LatLngConverter tiles = new LatLngConverter();
        File dir = new File(AppDirectoryHandler.getCacheDirectory(app), "pois");
        dir.mkdirs();
        // The key joins the tag with the zoom 13 tile numbers, each one above those of the
        // north-east corner. The loader must look up this same name, or it would ask the web.
        String key = "amenity=parking_" + (tiles.getXTile(ne, 13) + 1) + "_" + (tiles.getYTile(ne, 13) + 1);
        Files.write(new File(dir, key + ".json").toPath(), JSON.getBytes(StandardCharsets.UTF_8));
        int before = StandInWeb.requests("overpass");
        // getPoi takes a ContextWrapper, and a splash screen activity that is built but not
        // created serves as one.
        ContextWrapper context = Robolectric.buildActivity(SplashScreenActivity.class).get();

        List<Poi> pois = new PoiLoader().getPoi(new LatLngBounds(sw, ne), PoiType.PARKING, context);

        assertEquals("no request for a cached tile", before, StandInWeb.requests("overpass"));
        assertEquals("the relation without a center is dropped", 2, pois.size());
        Poi node = pois.get(0);
        assertEquals("Wanderparkplatz", node.getName());
        assertSame(PoiType.PARKING, node.getType());
        assertEquals(new LatLng(48.4101, 9.2577), node.getLocation());
        assertEquals("https://de.wikipedia.org/wiki/Schloss_Lichtenstein", node.getTags().get("wikipedia"));
        assertEquals("+49 7129 4102", node.getTags().get(app.getString(de.galbetra.app.R.string.contact_phone)));
        assertEquals("no", node.getTags().get("fee"));
        // Of the node's five tags, name and amenity become the POI's name and type. wikipedia is
        // rewritten into a link, contact:phone is keyed by its localized label and fee stays,
        // which leaves three.
        assertEquals(3, node.getTags().size());
        Poi way = pois.get(1);
        // The way has no name, so it takes the type's default name, and only capacity is left
        // among its tags.
        assertEquals(app.getString(de.galbetra.app.R.string.poi_name_parking), way.getName());
        assertEquals(new LatLng(48.4150, 9.2610), way.getLocation());
        assertEquals("40", way.getTags().get("capacity"));
        assertEquals(1, way.getTags().size());
    }
}
