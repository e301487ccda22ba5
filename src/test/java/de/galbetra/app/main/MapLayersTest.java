/*
 * Robolectric tests drive the main screen through RunningApp helpers such as startApp, drawer,
 * map, toasts and waitUntil, and check what the map shows. They cover the map type and tile
 * overlay chosen in the drawer, tiles stored by the map download, POI markers with their cache
 * files and info dialog, and reserve-zone polygons and ways. Tile checks read the app's tile cache
 * and compare StandInWeb request counts per host against counts taken earlier. Preferences are
 * written either before startApp, where the screen must read them at start, or before a settings
 * result is handed back, where it must reread them.
 */
package de.galbetra.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.RunningApp;
import de.galbetra.app.poi.PoiMarkerManager;
import de.galbetra.app.util.LatLngConverter;
import de.galbetra.web.StandInWeb;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map's layers: map types and tiles, offline map areas, POIs and the reserve zones.
 */
public class MapLayersTest extends RunningApp {

    /**
     * Host prefixes for StandInWeb.requests, which counts requests per host, so a test can tell
     * whether tiles of the OpenStreetMap layer or the thunderforest layer were fetched.
     */
    private static final String OSM = "tile.openstreetmap.de/tiles/osmde/", CYCLE = "tile.thunderforest.com/cycle/";

    /**
     * True when the app context's tile cache returns an entry for the key. Keys have the form
     * mapId_z_x_y.png, as the download test builds them.
     */
    private boolean tileCached(String key) throws Exception {
        return atContext().getTilesCache().get(key) != null;
    }

    /** A tile layer: no Google map under one tile overlay, whose tiles came from the web into the tile cache. */
    private void assertTileLayer(MainActivity main, String mapId, String host, int requestsBefore) throws Exception {
        assertEquals(GoogleMap.MAP_TYPE_NONE, map(main).getMapType());
        assertEquals(1, map(main).getTileOverlays().size());
        TileOverlay overlay = map(main).getTileOverlays().get(0);
        assertFalse(overlay.getTiles().isEmpty());
        for (String tile : overlay.getTiles().keySet()) {
            // The map id is put in front of an overlay tile key and its slashes become
            // underscores, so a key 6/33/22 on the osm layer is looked up as osm_6_33_22.png.
            assertTrue(tile, tileCached(mapId + "_" + tile.replace('/', '_') + ".png"));
        }
        // The count must be higher than the one taken earlier, so at least one tile came over the
        // web and not only from the cache.
        assertTrue(StandInWeb.requests(host) > requestsBefore);
    }

    /**
     * Picks the drawer entry at the position, then expects that Google map type and no tile
     * overlay left over from an earlier tile layer.
     */
    private void assertGoogleLayer(MainActivity main, int position, int mapType) {
        drawer(main, position);
        assertEquals(mapType, map(main).getMapType());
        assertTrue(map(main).getTileOverlays().isEmpty());
    }

    @Test
    public void eachDrawerLayerSetsItsMapTypeAndTheChoiceSurvivesARestart() throws Exception {
        // Counts are taken before start so that the tile loads of the default layer, which begin
        // with the app, are counted.
        int osm = StandInWeb.requests(OSM), cycle = StandInWeb.requests(CYCLE);
        MainActivity main = startApp();
        // At start the osm tile layer is shown, the same one drawer position 1 selects later.
        assertTileLayer(main, "osm", OSM, osm);

        // Drawer positions: 2 is the hab tiles from the CYCLE host, 3 normal, 4 terrain, 5 hybrid
        // and 1 back to osm.
        drawer(main, 2);
        assertTileLayer(main, "hab", CYCLE, cycle);
        assertGoogleLayer(main, 3, GoogleMap.MAP_TYPE_NORMAL);
        assertGoogleLayer(main, 4, GoogleMap.MAP_TYPE_TERRAIN);
        assertGoogleLayer(main, 5, GoogleMap.MAP_TYPE_HYBRID);
        drawer(main, 1);
        // The osm count from before start is reused, so this passes if the count grew at any point
        // since then.
        assertTileLayer(main, "osm", OSM, osm);
        // Terrain is left chosen so that the restart can show the choice was stored and not
        // replaced by the default tile layer.
        drawer(main, 4);

        MainActivity again = restartApp();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(again).getMapType());
        assertTrue(map(again).getTileOverlays().isEmpty());
    }

    /** The same where the locale writes numbers with other digits. */
    @Test
    @Config(qualifiers = "fa")
    public void eachDrawerLayerLoadsItsTilesInAPersianLocale() throws Exception {
        // Runs the whole scenario, restart included, under the fa qualifier. The cache keys
        // checked in assertTileLayer must still match there.
        eachDrawerLayerSetsItsMapTypeAndTheChoiceSurvivesARestart();
    }

    @Test
    public void downloadMapStoresTheNextThreeZoomLevelsButNotFromGoogle() throws Exception {
        MainActivity main = startApp();
        LatLng lichtenstein = new LatLng(48.4094, 9.2581);

        // At the start the map shows the whole world at zoom 2.
        drawer(main, 0);
        // Drawer position 0 opens a dialog whose positive button starts the download. The download
        // ends with the finished toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toasts().contains(main.getString(R.string.download_map_finished_toast)));
        LatLngConverter tiles = new LatLngConverter();
        // From zoom 2 the next three levels are 3, 4 and 5, so the tile over the coordinates must
        // be cached at each of those and not at 6.
        for (int z = 3; z <= 6; z++) {
            assertEquals("zoom " + z, z < 6, tileCached("osm_" + z + "_" + tiles.getXTile(lichtenstein, z) + "_"
                    + tiles.getYTile(lichtenstein, z) + ".png"));
        }

        // Position 3 switches to a Google map type. Asking for a download then must end in the
        // no-Google toast, checked as the latest one.
        drawer(main, 3);
        drawer(main, 0);
        assertEquals(main.getString(R.string.download_map_no_google_maps), toasts().get(toasts().size() - 1));
    }

    @Test
    public void chosenPoisShowFromZoom12AndATapOpensTheirInfo() throws Exception {
        // The chosen POI types are stored before startApp so the main screen reads them when it
        // starts. commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("preferences_pois", new HashSet<>(Arrays.asList("PARKING", "CASTLE"))).commit();
        MainActivity main = startApp();

        // Zoom 13 is above the zoom 12 threshold, so parking and castle markers load around the
        // spot.
        moveTo(main, 48.4094, 9.2581, 13);
        waitUntil(() -> marker(main, "Wanderparkplatz Lichtenstein") != null && marker(main, "Schloss Lichtenstein") != null);
        // Gasthof Lichtenstein must get no marker, since it is of neither chosen type.
        assertNull(marker(main, "Gasthof Lichtenstein"));
        assertEquals(R.drawable.parkinggarage, marker(main, "Wanderparkplatz Lichtenstein").getIcon().getResourceId());
        Set<String> cached = new HashSet<>();
        // A cache file name starts with its Overpass tag up to the first underscore, so the set
        // shows that only the two chosen tags were queried.
        for (String file : new File(AppDirectoryHandler.getCacheDirectory(app), "pois").list()) {
            cached.add(file.substring(0, file.indexOf('_')));
        }
        assertEquals(new HashSet<>(Arrays.asList("amenity=parking", "historic=castle")), cached);

        // Tapping a marker opens a dialog. Each row of its tag table is read back as
        // column1=column2.
        map(main).tapMarker(marker(main, "Wanderparkplatz Lichtenstein"));
        View info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Wanderparkplatz Lichtenstein", ((TextView) info.findViewById(R.id.markertitle)).getText().toString());
        TableLayout table = (TableLayout) info.findViewById(R.id.marker_poi_table);
        Set<String> tags = new HashSet<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            tags.add(((TextView) table.getChildAt(i).findViewById(R.id.column1)).getText() + "="
                    + ((TextView) table.getChildAt(i).findViewById(R.id.column2)).getText());
        }
        assertTrue(tags.toString(), tags.contains("opening_hours=Mo-Fr 08:00-18:00"));

        // Zooming to 11, below the threshold, removes markers that are already shown.
        moveTo(main, 48.4094, 9.2581, 11);
        assertNull(marker(main, "Wanderparkplatz Lichtenstein"));
        assertNull(marker(main, "Schloss Lichtenstein"));

        // Zoomed out again while the load started at zoom 13 still runs.
        moveTo(main, 48.4860, 9.3950, 13);
        moveTo(main, 48.4860, 9.3950, 11);
        // A no-op task goes through the same static executor the loads run on. get waits until the
        // executor has run it, and idle then drains what the loads posted to the main looper, so
        // at zoom 11 no marker may appear for the second spot.
        FutureTask<Void> loads = new FutureTask<>(() -> null);
        ReflectionHelpers.<Executor>getStaticField(PoiMarkerManager.class, "EXECUTOR").execute(loads);
        loads.get();
        idle();
        assertNull(marker(main, "Burgruine Hohenurach"));
    }

    /**
     * Counts polylines at z-index 9, which the test takes as reserve-zone ways. Polylines at other
     * z-indexes are left out.
     */
    private static int ways(MainActivity main) {
        int ways = 0;
        for (Polyline line : map(main).getPolylines()) {
            ways += line.getZIndex() == 9 ? 1 : 0;
        }
        return ways;
    }

    @Test
    public void reserveZonesShowAsAreasAndWaysAndATapNamesTheZone() {
        MainActivity main = startApp();
        // The zones load after start. Three polygons must appear, with two ways beside them.
        waitUntil(() -> map(main).getPolygons().size() == 3);
        assertEquals(2, ways(main));

        Set<String> names = new HashSet<>();
        for (Polygon zone : map(main).getPolygons()) {
            // Each tap toasts the zone's name, read back as the latest toast, so the set gathers
            // one name per polygon.
            map(main).tapPolygon(zone);
            names.add(toasts().get(toasts().size() - 1));
        }
        assertEquals(new HashSet<>(Arrays.asList("Kernzone Wasserfall", "Kernzone Rutschenfelsen", "Kernzone Lichtenstein")), names);
    }

    @Test
    public void reserveZonesGoWhenSwitchedOffInTheSettings() {
        MainActivity main = startApp();
        waitUntil(() -> map(main).getPolygons().size() == 3);

        // The preference is written first. Drawer position 8 starts the settings screen, and
        // handing RESULT_OK back lets the main screen reread the preference and drop both polygons
        // and ways.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_kernzone", false).commit();
        drawer(main, 8);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(map(main).getPolygons().isEmpty());
        assertEquals(0, ways(main));
    }
}
