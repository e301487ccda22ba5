/*
 * End-to-end tests of the detail screen, for the track Rundweg Lichtenstein and for own tracks
 * written as GPX files into the track directory. Each test starts the app and opens the detail
 * screen through DetailHost. It then acts through tabs, menu items, dialogs and drawer entries,
 * and checks the screen, the files on disk and the track database file. Recreating an activity
 * through Robolectric's private controller field plays a rotation and checks the restored state.
 * Where a detail screen finishes, its result is handed to the main screen before the main screen
 * is checked.
 */
package de.galbetra.app.detail;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import de.galbetra.app.R;
import de.galbetra.app.cache.CacheType;
import de.galbetra.app.image.ImageDetailActivity;
import de.galbetra.app.main.MainActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen of a track, opened from the main screen: its tabs and its drawer. */
public class DetailScreenTest extends DetailHost {

    private static final String LICHTENSTEIN = "Rundweg Lichtenstein";

    /**
     * Writes an 8 by 8 black JPEG named Schloss into the track's folder; the tests then expect it
     * in the Fotos tab and as the photo marker Schloss.
     */
    private File photo() throws Exception {
        File photo = new File(tracks(), LICHTENSTEIN + "/Schloss.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    @Test
    public void detailShowsTheTabsOfTheTrackAndRestoresTheLastTab() throws Exception {
        // The photo is written before the app starts, ahead of the track being loaded.
        photo();
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, LICHTENSTEIN);
        assertEquals(Arrays.asList("Blog", "Fotos", "Karte", "Höhenprofil", "Statistik"), tabs(detail));
        // On a first opening the first tab, Blog, is shown.
        assertEquals(0, pager(detail).getCurrentItem());

        pager(detail).setCurrentItem(4);
        // The shadow's private controller is the handle for recreating this very activity;
        // recreate rebuilds it as a configuration change would, and the statistics tab at index 4
        // must come back.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(detail), "controller");
        controller.recreate();
        DetailActivity again = (DetailActivity) controller.get();
        idle();
        assertEquals(4, pager(again).getCurrentItem());
        // The recreated screen's statistics tab shows the distance 7.395 again.
        assertEquals("7.395", text(again, R.id.stat_distance_value_tour));
    }

    @Test
    public void trackingTabShowsTheTrackItsWaypointsPoisAndZones() {
        // Turns on the PARKING point-of-interest category before the start, so the map later shows
        // the parking marker waited for below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("preferences_pois", Collections.singleton("PARKING")).commit();
        MainActivity main = startApp();
        GoogleMap map = openDetail(main, LICHTENSTEIN).getMap();

        Polyline line = map.getPolylines().get(0);
        // The track line has 12 points, the same count the profile series shows, and lies at
        // z-index 10.
        assertEquals(12, line.getPoints().size());
        assertEquals(10, line.getZIndex(), 0);
        // The photo waypoint gets the photo icon and the plain waypoint the waypoint icon.
        assertEquals(R.drawable.photo, marker(map, "Schloss").getIcon().getResourceId());
        assertEquals(R.drawable.waypoint, marker(map, "Aussicht").getIcon().getResourceId());
        assertNotNull(marker(map, LICHTENSTEIN));
        // The parking marker and the three polygons appear later than the track, so they are
        // polled rather than asserted at once.
        waitUntil(() -> marker(map, "Wanderparkplatz Lichtenstein") != null && map.getPolygons().size() == 3);
    }

    @Test
    public void statisticsTabShowsTheFiguresOfTheTrack() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, LICHTENSTEIN);

        // The statistics fields in screen order; each text is followed by a space, so the expected
        // string ends with one.
        int[] ids = {R.id.stat_distance_value_tour, R.id.stat_date_value_tour, R.id.stat_start_value_tour,
            R.id.stat_stop_value_tour, R.id.stat_duration_value_tour, R.id.stat_speed_average_value_tour,
            R.id.stat_speed_max_value_tour, R.id.stat_altitude_value_tour, R.id.stat_descent_value_tour,
            R.id.stat_lowest_value_tour, R.id.stat_highest_value_tour};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(text(detail, id)).append(' ');
        }
        // The duration is stop minus start: 12:12:00 minus 10:00:00 gives 02:12:00, and 7.395 km
        // over 2.2 h gives about 3.36, shown as the average 3.4.
        assertEquals("7.395 01.05.2016 10:00:00 12:12:00 02:12:00 3.4 3.4 31 27 808 839 ", shown.toString());
    }

    @Test
    public void profileTabShowsTheHeightsAndWaypointsOfTheTrack() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, LICHTENSTEIN);

        ViewGroup chart = (ViewGroup) detail.findViewById(R.id.chart);
        XYSeries profile = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0);
        // One profile point per track point, 12, with x running from 0 to about 7.4, the distance
        // 7.395 rounded.
        assertEquals(12, profile.getItemCount());
        assertEquals(0, profile.getX(0), 0);
        assertEquals(7.4, profile.getX(11), 0.01);
        // The first two annotations are the waypoints: the photo Schloss, then Aussicht.
        assertEquals(Arrays.asList("Schloss", "Aussicht"),
                Arrays.asList(profile.getAnnotationAt(0), profile.getAnnotationAt(1)));
    }

    @Test
    public void blogTabLoadsTheTrackBlogAndCleansItsCacheWhenAsked() {
        MainActivity main = startApp();
        // The request to clean the blog cache is made before the detail opens, so that opening
        // clears the web view's cache and shows the reloaded toast.
        main.onCacheDialogOK(Collections.singletonList(CacheType.BLOG));
        DetailActivity detail = openDetail(main, LICHTENSTEIN);

        WebView blog = (WebView) detail.findViewById(R.id.blog);
        assertEquals("http://www.trailguide.example/2016/05/rundweg-lichtenstein/", shadowOf(blog).getLastLoadedUrl());
        assertTrue(shadowOf(blog).wasClearCacheCalled());
        assertTrue(toasts().contains(detail.getString(R.string.cache_info_blog_reloaded)));

        backToMain(main, detail);
        // A second opening, with the request already served, must not clear the cache again.
        assertFalse(shadowOf((WebView) openDetail(main, LICHTENSTEIN).findViewById(R.id.blog)).wasClearCacheCalled());
    }

    @Test
    public void photosTabOpensThePhotoWhichCanBeRenamedAndDiscarded() throws Exception {
        File photo = photo();
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, LICHTENSTEIN);
        GridView grid = (GridView) detail.findViewById(R.id.gridView);
        // The photo written by photo() is the grid's only entry.
        assertEquals(1, grid.getAdapter().getCount());

        // Clicking the first cell opens ImageDetailActivity, whose caption is the file name
        // without its extension.
        grid.performItemClick(null, 0, 0);
        ImageDetailActivity image = follow(detail);
        idle();
        assertEquals("Schloss", ((android.widget.TextView) image.findViewById(R.id.imageText)).getText().toString());
        shadowOf(image).clickMenuItem(R.id.action_edit);
        // Renaming to Burg moves Schloss.jpg to Burg.jpg in the same folder.
        named("Burg");
        assertFalse(photo.exists());
        File renamed = new File(photo.getParentFile(), "Burg.jpg");
        assertTrue(renamed.exists());
        assertEquals("Burg", ((android.widget.TextView) image.findViewById(R.id.imageText)).getText().toString());
        shadowOf(image).clickMenuItem(R.id.action_edit);
        named("Burg/Tor");
        File taken = write(new File(photo.getParentFile(), "Tor.jpg"), "jpg");
        shadowOf(image).clickMenuItem(R.id.action_edit);
        named("Tor");
        // Neither the slash name Burg/Tor nor the name Tor, taken by the file written just before,
        // changes the waypoint's link, which stays Burg.jpg.
        assertEquals("Burg.jpg", track(LICHTENSTEIN).getWaypoints().get(0).link);
        // The file that took the name Tor is deleted again, so only Burg.jpg is left for the
        // discard step.
        assertTrue(renamed.exists() && taken.delete());

        shadowOf(image).clickMenuItem(R.id.action_edit);
        // The neutral button of the edit dialog discards the photo: the file goes and the image
        // screen finishes; once its result reaches the detail screen, the grid is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(renamed.exists());
        assertTrue(image.isFinishing());
        shadowOf(detail).receiveResult(image.getIntent(), shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void drawerNavigatesSharesAndOpensTheGpxOfTheTrack() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, LICHTENSTEIN);

        // Each drawer action here starts a chooser, and the intent it wraps is read from
        // EXTRA_INTENT.
        drawer(detail, R.string.drawer_label_opengpx);
        Intent chosen = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/gpx", chosen.getType());
        // The GPX is offered as application/gpx from the track's file rundweg-lichtenstein.gpx.
        assertTrue(chosen.getData().getPath().endsWith("/rundweg-lichtenstein.gpx"));

        drawer(detail, R.string.drawer_label_navigate);
        // With no app that handles the navigation Uri, the drawer only shows an error toast.
        assertEquals(detail.getString(R.string.navigate_error_no_app), toasts().get(toasts().size() - 1));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Navigation";
        // Registers an activity for the navigation Uri to the track start 48.4094, 9.2581, so the
        // next tap starts navigation in that package.
        Uri navigation = Uri.parse("google.navigation:q=48.4094,9.2581");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, navigation), maps);
        drawer(detail, R.string.drawer_label_navigate);
        chosen = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(navigation, chosen.getData());
        assertEquals("com.google.android.apps.maps", chosen.getPackage());

        drawer(detail, R.string.drawer_label_share);
        chosen = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sets the subject to the prefix Galbetra and the track name, and puts the blog
        // address into the text.
        assertEquals("Galbetra - " + LICHTENSTEIN, chosen.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(chosen.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("http://www.trailguide.example/2016/05/rundweg-lichtenstein/"));

    }

    @Test
    public void drawerGoesBackToTheTrackSelectionWithTheMapChosen() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, LICHTENSTEIN);
        // The terrain entry changes the detail map's type, and the choice carries over to the main
        // map once the result is handed back.
        drawer(detail, R.string.map_tile_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, detail.getMap().getMapType());

        backToMain(main, detail);
        assertTrue(detail.isFinishing());
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(main).getMapType());
    }

    private File ownTrack() throws Exception {
        // An own track: its GPX at the top of the track directory and a photo in the folder of the
        // same name.
        write(new File(tracks(), "Abendrunde/Blick.jpg"), "jpg");
        return write(new File(tracks(), "Abendrunde.gpx"), OWN_GPX);
    }

    private static void rename(DetailActivity detail, String name) {
        drawer(detail, R.string.track_properties_label);
        // The properties dialog is a DialogFragment tagged edit; its name field is filled and OK
        // is pressed.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) detail.getFragmentManager().findFragmentByTag("edit")).getDialog();
        ((EditText) dialog.findViewById(R.id.nameText)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void renamingAnOwnTrackMovesItsFilesAndRefusesATakenName() throws Exception {
        File gpx = ownTrack();
        // A second own track with shifted longitudes holds the name Morgenrunde.
        File taken = write(new File(tracks(), "Morgenrunde.gpx"), OWN_GPX.replace("9.1", "9.2"));
        MainActivity main = startApp();
        DetailActivity detail = openRow(main, "Abendrunde");
        // An own track has no Blog tab, unlike Rundweg Lichtenstein.
        assertEquals(Arrays.asList("Fotos", "Karte", "Höhenprofil", "Statistik"), tabs(detail));

        rename(detail, "Morgenrunde");
        // A taken name gives an error toast naming the existing file; further down,
        // Morgenrunde.gpx is checked to be unchanged.
        assertEquals(detail.getString(R.string.track_properties_error_filename_exists, taken.getAbsolutePath()),
                toasts().get(toasts().size() - 1));
        rename(detail, "Sonnenrunde");
        File db = new File(tracks(), "trackDb.xml");
        // The database file is written in the background, so it is polled until it names the new
        // track; readQuietly covers reads of a missing or half-written file.
        waitUntil(() -> db.length() > 0 && readQuietly(db).contains("Sonnenrunde"));
        assertFalse(readQuietly(db).contains("Abendrunde"));
        assertFalse(gpx.exists());
        assertTrue(new File(tracks(), "Sonnenrunde.gpx").exists());
        // The rename moves both the GPX and the photo folder.
        assertTrue(new File(tracks(), "Sonnenrunde/Blick.jpg").exists());
        assertEquals(OWN_GPX.replace("9.1", "9.2"), read(taken));

        // The dialog is opened again and the activity recreated; the recreated screen must not
        // bring the dialog back, as it would have no track.
        drawer(detail, R.string.track_properties_label);
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(detail), "controller");
        controller.recreate();
        DetailActivity turned = (DetailActivity) controller.get();
        idle();
        assertNull("the rotated dialog has no track", turned.getFragmentManager().findFragmentByTag("edit"));
        backToMain(main, turned);
        // Back on the main screen, the renamed track appears exactly once in the list.
        assertEquals(1, Collections.frequency(rows(main), "Sonnenrunde"));
    }

    @Test
    public void discardingAnOwnTrackDeletesItsFilesAndDropsItFromTheMainScreen() throws Exception {
        File gpx = ownTrack();
        MainActivity main = startApp();
        DetailActivity detail = openRow(main, "Abendrunde");

        // Discarding deletes the GPX, the photo folder and the database entry right away, and
        // finishes the screen.
        drawer(detail, R.string.drawer_label_discard);
        assertFalse(gpx.exists());
        assertFalse(new File(tracks(), "Abendrunde").exists());
        assertFalse(read(new File(tracks(), "trackDb.xml")).contains("Abendrunde"));
        assertTrue(detail.isFinishing());
        // The main list still shows the track until the detail result reaches it.
        assertTrue(rows(main).contains("Abendrunde"));
        result(main, detail);
        assertFalse(rows(main).contains("Abendrunde"));
        // After the result, the main map still holds one tile overlay.
        assertEquals("the chosen OSM layer stays", 1, map(main).getTileOverlays().size());
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.45, 9.1), 12));
        idle();
        // Even at the track's own position and zoom 12, no marker with its name is left.
        assertNull(marker(map(main), "Abendrunde"));
    }
}
