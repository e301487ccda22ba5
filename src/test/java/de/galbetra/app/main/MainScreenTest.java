/*
 * Starts the app through the base class and checks the main screen end to end: loading, caching
 * and reloading of the track database, own tracks, marker clustering and styling, track selection
 * and stepping, the list and its sort orders, favourites, state restored after a restart, and
 * distance measuring. StandInWeb's request counters show whether a download happened. Helpers seed
 * the cache and track directories before start, read files under stubs/web-data, and find the
 * selected track's polyline and the view currently shown. Counts, names and coordinates such as
 * the five tracks come from those data files, so changing them changes these expectations.
 */
package de.galbetra.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.RunningApp;
import de.galbetra.web.StandInWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs from the start: track database, markers, selection, list, favourites and
 * distance measuring.
 */
public class MainScreenTest extends RunningApp {

    private static final String TRACKDB = "/app/trackdb.zip";
    /**
     * A minimal two-point own track; replacing "9.1" with "9.2" moves both longitudes, 9.1 to 9.2
     * and 9.11 to 9.21, giving a second track elsewhere.
     */
    private static final String OWN_GPX = "<gpx version=\"1.1\" creator=\"test\"><trk><type>Wandern</type><trkseg>"
            + "<trkpt lat=\"48.45\" lon=\"9.1\"><ele>700</ele><time>2017-05-01T10:00:00Z</time></trkpt>"
            + "<trkpt lat=\"48.46\" lon=\"9.11\"><ele>720</ele><time>2017-05-01T10:30:00Z</time></trkpt>"
            + "</trkseg></trk></gpx>";

    private File cache(String name) {
        // The directory is created here because tests write into it before the app has started.
        File dir = AppDirectoryHandler.getCacheDirectory(app);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String webData(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/web-data", path)), StandardCharsets.UTF_8);
    }

    /** The track db of the stand-in web with track 1 renamed, as an older copy would be. */
    private File cacheOlderTrackDb() throws Exception {
        File file = cache("trackdb.xml");
        // Renaming track 1 lets a test tell the cached copy from a fresh download by the row text.
        write(file, webData("www.hiking-guide.example/app/trackdb.xml").replace("Rundweg Lichtenstein", "Rundweg am Schloss"));
        return file;
    }

    /** Settings (drawer) left with the track db to be reloaded. */
    private static void settingsAskReload(MainActivity main) {
        // Settings sit at drawer position 8; the result is handed back carrying the reload flag
        // set to true.
        drawer(main, 8);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SETTING_INTENT_RELOAD_TRACK_DB", true));
        idle();
    }

    /** The line of the selected track (the only one drawn at z-index 10), or null. */
    private static Polyline trackLine(MainActivity main) {
        for (Polyline line : map(main).getPolylines()) {
            // Z-index 10 marks the selected track's line and no other polyline.
            if (line.getZIndex() == 10) {
                return line;
            }
        }
        return null;
    }

    /** The map or the list, whichever the main screen shows. */
    private static View shown(MainActivity main) {
        return ((ViewFlipper) main.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    private static List<String> titles(List<Marker> markers) {
        String[] titles = new String[markers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = markers.get(i).getTitle();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void startLoadsTheTrackDbFromTheWebAndShowsTheTracks() throws Exception {
        // The counter is read before start, so the difference counts exactly the downloads made by
        // this start.
        int requests = StandInWeb.requests(TRACKDB);
        MainActivity main = startApp();

        assertEquals(1, StandInWeb.requests(TRACKDB) - requests);
        // The toast reports 5 tracks found out of 5.
        assertTrue(toasts().contains(main.getString(R.string.search_info_tracks_found, 5, 5)));
        assertEquals(5, rows(main).size());
        assertTrue(cache("trackdb.xml").length() > 0);
    }

    @Test
    public void cachedTrackDbIsUsedUntilAReloadIsAsked() throws Exception {
        // The cache file is fresh, so start makes no download and shows the renamed track.
        cacheOlderTrackDb();
        int requests = StandInWeb.requests(TRACKDB);
        MainActivity main = startApp();
        assertEquals(0, StandInWeb.requests(TRACKDB) - requests);
        assertTrue(rows(main).contains("Rundweg am Schloss"));

        settingsAskReload(main);
        waitUntil(() -> rows(main).contains("Rundweg Lichtenstein"));
        assertEquals(1, StandInWeb.requests(TRACKDB) - requests);
        assertEquals(5, rows(main).size());
    }

    @Test
    public void failedReloadKeepsTheCachedTrackDbAndSaysSo() throws Exception {
        File cached = cacheOlderTrackDb();
        MainActivity main = startApp();
        // Going offline before the reload makes it fail; the "found" toast then appears a second
        // time as the cached db is used again, and the cached file keeps the old name.
        StandInWeb.setOffline(true);

        settingsAskReload(main);
        waitUntil(() -> toasts().contains(main.getString(R.string.trackdb_error_nonetwork)));
        waitUntil(() -> Collections.frequency(toasts(), main.getString(R.string.search_info_tracks_found, 5, 5)) == 2);
        assertTrue(rows(main).contains("Rundweg am Schloss"));
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("Rundweg am Schloss"));
    }

    @Test
    public void emptyTrackDbOffersARetryFromTheWeb() throws Exception {
        // An empty cached db leads to a dialog asking whether to load from the web; OK retries and
        // yields the 5 tracks.
        write(cache("trackdb.xml"), "<trackdb></trackdb>");
        MainActivity main = launch();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(R.string.trackdb_error_trackdb_not_loaded_question)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(main).size() == 5);
    }

    @Test
    public void volumeKeyWithoutTheMapsAppIsIgnored() {
        // With this package removed, the volume-up key is still consumed (dispatchKeyEvent returns
        // true) and the activity stays open.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.apps.maps");
        MainActivity main = launch();
        // Cancels the dialog that is showing after launch.
        ShadowAlertDialog.getLatestAlertDialog().cancel();

        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void cachedTrackDbOlderThanADayIsFetchedAgain() throws Exception {
        // 25 hours makes the cached db older than a day, so start downloads again; the test waits
        // until the cache file equals the served file.
        cacheOlderTrackDb().setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        int requests = StandInWeb.requests(TRACKDB);
        startApp();

        waitUntil(() -> {
            try {
                return webData("www.hiking-guide.example/app/trackdb.xml").equals(
                        new String(Files.readAllBytes(cache("trackdb.xml").toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, StandInWeb.requests(TRACKDB) - requests);
    }

    @Test
    public void wrongAlbOstPasswordLoadsNoAlbOstTrack() throws Exception {
        // With a wrong password stored, no Alb-Ost track db is requested and no row mentions
        // Alb-Ost.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alb_ost_pwd", "falsch").commit();
        int requests = StandInWeb.requests("trackdb-alb-ost");
        MainActivity main = startApp();

        assertEquals(0, StandInWeb.requests("trackdb-alb-ost") - requests);
        for (String row : rows(main)) {
            assertFalse(row, row.contains("Alb-Ost"));
        }
    }

    @Test
    public void ownTrackDbAndDroppedGpxFilesShowAsOwnTracks() throws Exception {
        File tracks = writeOwnTrackDb();
        write(new File(tracks, "Meine Runde.gpx"), OWN_GPX.replace("9.1", "9.2"));
        // Migration version 44 keeps the own-track db; in
        // firstRunOfThisVersionDropsTheOldOwnTrackDb that db is dropped instead.
        app.getSharedPreferences("TRACK_DB_VERSION", Context.MODE_PRIVATE).edit().putInt("MIGRATION_VERSION", 44).commit();
        MainActivity main = startApp();

        assertTrue(rows(main).containsAll(Arrays.asList("Abendrunde", "Meine Runde")));
        // 5 web tracks, the listed Abendrunde and the dropped Meine Runde make 7 rows, and the
        // dropped file is added to trackDb.xml.
        assertEquals(7, rows(main).size());
        moveTo(main, 48.45, 9.2, 12);
        // Own tracks use the orange hiking icon and z-index 500.
        assertEquals(R.drawable.hiking_orange, marker(main, "Meine Runde").getIcon().getResourceId());
        assertEquals(500, marker(main, "Abendrunde").getZIndex(), 0);
        assertTrue(new String(Files.readAllBytes(new File(tracks, "trackDb.xml").toPath()), StandardCharsets.UTF_8)
                .contains("Meine Runde"));
    }

    /** An own-track db listing runde.gpx as "Abendrunde". */
    private File writeOwnTrackDb() throws Exception {
        File tracks = AppDirectoryHandler.getTrackDir(app);
        File listed = new File(tracks, "runde.gpx");
        write(listed, OWN_GPX);
        // The track URL is the file URI of runde.gpx, so the entry points to the local file.
        write(new File(tracks, "trackDb.xml"), "<trackdb><track id=\"-7\"><name>Abendrunde</name><track-url>"
                + listed.toURI().toURL() + "</track-url><origin lat=\"48.45\" lon=\"9.1\"/></track></trackdb>");
        return tracks;
    }

    @Test
    public void firstRunOfThisVersionDropsTheOldOwnTrackDb() throws Exception {
        writeOwnTrackDb();
        MainActivity main = startApp();

        // Once the old db is dropped, the GPX shows under its file name, runde, instead of
        // Abendrunde.
        assertTrue(rows(main).contains("runde"));
        assertFalse(rows(main).contains("Abendrunde"));
    }

    @Test
    public void markersClusterFarOutAndShowActivityAndStateCloseUp() throws Exception {
        MainActivity main = startApp();
        // Zoomed out, all tracks form one cluster titled with its count, "5".
        assertEquals(Collections.singletonList("5"), titles(map(main).getMarkers()));

        // At zoom 12 the cluster splits into 5 markers: the icon shape shows the activity and the
        // colour the state, e.g. blue at z-index 250 for a plain track and red at 750 for a new
        // one.
        moveTo(main, 48.42, 9.35, 12);
        assertEquals(5, map(main).getMarkers().size());
        assertEquals(R.drawable.hiking_blue, marker(main, "Rundweg Lichtenstein").getIcon().getResourceId());
        assertEquals(250, marker(main, "Rundweg Lichtenstein").getZIndex(), 0);
        assertEquals(R.drawable.bike_blue, marker(main, "Radtour Ermstal").getIcon().getResourceId());
        assertEquals(R.drawable.hiking_red, marker(main, "Neu: Blautopf: Kurze Runde").getIcon().getResourceId());
        assertEquals(750, marker(main, "Neu: Blautopf: Kurze Runde").getZIndex(), 0);
        assertEquals(R.drawable.administrativeboundary_red, marker(main, "Neu: Hohenzollern Trail").getIcon().getResourceId());
        assertTrue(marker(main, "Rundweg Lichtenstein").getSnippet().contains("120"));

        moveTo(main, 48.42, 9.35, 5);
        assertEquals(Collections.singletonList("5"), titles(map(main).getMarkers()));
    }

    @Test
    public void tappingAMarkerLoadsDrawsAndFocusesItsTrackAndAMapTapDeselects() throws Exception {
        // This track's GPX is cached beforehand, so selecting it requests no /gpx/ path; Ermstal
        // is not cached and is fetched once as a zip.
        write(cache("rundweg-lichtenstein.gpx"), webData("www.trailguide.example/wp-content/uploads/gpx/rundweg-lichtenstein.gpx"));
        int requests = StandInWeb.requests("/gpx/");
        int ermstal = StandInWeb.requests("radtour-ermstal.zip");
        MainActivity main = startApp();
        moveTo(main, 48.42, 9.35, 12);

        map(main).tapMarker(marker(main, "Rundweg Lichtenstein"));
        waitUntil(() -> trackLine(main) != null);
        assertEquals(0, StandInWeb.requests("/gpx/") - requests);
        // The line has the 12 points of the cached file, its waypoints get photo or waypoint
        // icons, and the camera centres on the track within 0.01 degree.
        assertEquals(12, trackLine(main).getPoints().size());
        assertEquals(R.drawable.photo, marker(main, "Schloss").getIcon().getResourceId());
        assertEquals(R.drawable.waypoint, marker(main, "Aussicht").getIcon().getResourceId());
        CameraPosition camera = map(main).getCameraPosition();
        assertEquals(48.409, camera.target.latitude, 0.01);
        assertEquals(9.276, camera.target.longitude, 0.01);
        assertEquals("Rundweg Lichtenstein", map(main).getInfoWindowMarker().getTitle());
        assertTrue(main.getMenu().findItem(R.id.action_favourite).isEnabled());

        // Tapping empty map deselects: info window, track line and waypoint markers go, and
        // favourite is disabled again.
        map(main).tapMap(new LatLng(48.0, 9.0));
        assertNull(map(main).getInfoWindowMarker());
        assertNull(trackLine(main));
        assertNull(marker(main, "Schloss"));
        assertFalse(main.getMenu().findItem(R.id.action_favourite).isEnabled());

        moveTo(main, 48.42, 9.35, 12);
        map(main).tapMarker(marker(main, "Radtour Ermstal"));
        // The first point of the Ermstal line is waited for, so the line of the previous track
        // cannot satisfy the check.
        waitUntil(() -> trackLine(main) != null && trackLine(main).getPoints().get(0).equals(new LatLng(48.493, 9.399)));
        assertEquals(1, StandInWeb.requests("radtour-ermstal.zip") - ermstal);
        assertTrue(cache("radtour-ermstal.gpx").exists());
    }

    @Test
    public void myLocationPutsTheNearestTrackFirstForTheButtons() throws Exception {
        MainActivity main = startApp();
        // At 48.42, 9.78 the nearest track starts at 48.4165, 9.785, so forward picks it first and
        // then the one starting at 48.493, 9.399.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.42);
        here.setLongitude(9.78);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        map(main).tapMyLocationButton();
        main.findViewById(R.id.forwardTrack).performClick();
        waitUntil(() -> trackLine(main) != null && trackLine(main).getPoints().get(0).equals(new LatLng(48.4165, 9.785)));
        main.findViewById(R.id.forwardTrack).performClick();
        waitUntil(() -> trackLine(main) != null && trackLine(main).getPoints().get(0).equals(new LatLng(48.493, 9.399)));
        main.findViewById(R.id.backTrack).performClick();
        waitUntil(() -> trackLine(main) != null && trackLine(main).getPoints().get(0).equals(new LatLng(48.4165, 9.785)));
        // Back from the second track returns to the nearest one, which is first in the order, so
        // back is disabled.
        assertFalse(main.findViewById(R.id.backTrack).isEnabled());
    }

    @Test
    public void myLocationWithoutAFixSaysSo() {
        MainActivity main = startApp();

        map(main).tapMyLocationButton();
        // With no last known location the button only shows the no-signal toast.
        assertTrue(toasts().contains(main.getString(R.string.location_error_no_gps_signal)));
    }

    @Test
    public void albButtonShowsTheWholeAlb() {
        MainActivity main = startApp();
        ViewGroup mapView = (ViewGroup) main.findViewById(R.id.mapView);
        // The button is found by its text among the map view's direct children.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof Button && main.getString(R.string.show_alb).equals(((Button) child).getText().toString())) {
                child.performClick();
            }
        }
        idle();

        CameraPosition camera = map(main).getCameraPosition();
        // The camera ends within 0.05 degree of 48.41, 9.53 at a zoom above 7.
        assertEquals(48.41, camera.target.latitude, 0.05);
        assertEquals(9.53, camera.target.longitude, 0.05);
        assertTrue(camera.zoom > 7);
    }

    @Test
    public void listViewRowsFollowEachSortOrder() throws Exception {
        MainActivity main = startApp();
        moveTo(main, 48.4094, 9.2581, 12);
        shadowOf(main).clickMenuItem(R.id.action_view);
        assertEquals(main.findViewById(R.id.listView), shown(main));

        // Track ids 1-5 in the order each sort gives, walked in SortEnum order (ties keep the order before).
        String[] expected = {"15243", "35142", "24153", "34251", "12543", "31542", "24513", "12453", "54213"};
        // Names in id order; for example "15243" reads Lichtenstein, Uracher Wasserfall, Ermstal,
        // Hohenzollern, Blautopf.
        String[] names = {"Rundweg Lichtenstein", "Radtour Ermstal", "Neu: Blautopf: Kurze Runde", "Neu: Hohenzollern Trail",
            "Neu: Uracher Wasserfall"};
        for (int order = 0; order < expected.length; order++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(order);
            StringBuilder ids = new StringBuilder();
            for (String row : rows(main)) {
                // A row not in names gives index -1 and digit 0, which makes the comparison fail.
                ids.append(Arrays.asList(names).indexOf(row) + 1);
            }
            assertEquals("order " + order, expected[order], ids.toString());
        }

        shadowOf(main).clickMenuItem(R.id.action_view);
        assertEquals(main.findViewById(R.id.mapView), shown(main));
    }

    @Test
    public void favouriteIsYellowAndSurvivesARestart() throws Exception {
        MainActivity main = startApp();
        moveTo(main, 48.42, 9.35, 12);
        map(main).tapMarker(marker(main, "Rundweg Lichtenstein"));
        waitUntil(() -> trackLine(main) != null);

        shadowOf(main).clickMenuItem(R.id.action_favourite);
        // Marking the selected track as favourite turns its marker yellow at z-index 1000.
        assertEquals(R.drawable.hiking_yellow, marker(main, "Rundweg Lichtenstein").getIcon().getResourceId());
        assertEquals(1000, marker(main, "Rundweg Lichtenstein").getZIndex(), 0);

        MainActivity again = restartApp();
        moveTo(again, 48.42, 9.35, 12);
        // After the restart the favourite is still yellow while another track keeps its red icon.
        assertEquals(R.drawable.hiking_yellow, marker(again, "Rundweg Lichtenstein").getIcon().getResourceId());
        assertEquals(R.drawable.hiking_red, marker(again, "Neu: Uracher Wasserfall").getIcon().getResourceId());
    }

    @Test
    public void restartBringsBackCameraListViewSortAndSelectedTrack() {
        MainActivity main = startApp();
        // Forward selects the first track so there is a selection to restore.
        main.findViewById(R.id.forwardTrack).performClick();
        waitUntil(() -> trackLine(main) != null);
        moveTo(main, 48.5, 9.3, 11);
        shadowOf(main).clickMenuItem(R.id.action_view);
        shadowOf(main).clickMenuItem(R.id.action_sort);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        List<String> rows = rows(main);

        MainActivity again = restartApp();
        waitUntil(() -> trackLine(again) != null);
        CameraPosition camera = map(again).getCameraPosition();
        // The camera is restored exactly, along with the list view and the rows in sort order 8.
        assertEquals(new LatLng(48.5, 9.3), camera.target);
        assertEquals(11, camera.zoom, 0);
        assertEquals(again.findViewById(R.id.listView), shown(again));
        assertEquals(rows, rows(again));
    }

    @Test
    public void longPressTapsAndLongPressMeasureADistance() {
        MainActivity main = startApp();
        int markers = map(main).getMarkers().size();

        // A long press starts measuring and adds one start marker.
        map(main).longPressMap(new LatLng(48.40, 9.25));
        assertTrue(toasts().contains(main.getString(R.string.route_calculator_start)));
        assertEquals(markers + 1, map(main).getMarkers().size());
        map(main).tapMap(new LatLng(48.41, 9.25));
        // Tapping 0.01 degree of latitude further adds about 1112 m.
        assertEquals("Strecke: 1112 m", toasts().get(toasts().size() - 1));
        map(main).longPressMap(new LatLng(48.41, 9.26));
        // A long press 0.01 degree east adds about 1112 m times cos 48.41°, roughly 738 m, for
        // 1850 m in all, and ends the measurement.
        assertEquals("Strecke: 1850 m", toasts().get(toasts().size() - 1));
        Polyline line = map(main).getPolylines().get(map(main).getPolylines().size() - 1);
        assertEquals(Arrays.asList(new LatLng(48.40, 9.25), new LatLng(48.41, 9.25), new LatLng(48.41, 9.26)), line.getPoints());

        // The measuring line is removed after a while, and the marker count returns to what it was
        // before.
        waitUntil(() -> !map(main).getPolylines().contains(line));
        assertEquals(markers, map(main).getMarkers().size());
    }
}
