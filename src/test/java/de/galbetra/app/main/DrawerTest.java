/*
 * Opens main-drawer entries by position through the base class and checks what each does: clearing
 * chosen caches and reloading, refusing without a network, zipping the track folder into a share
 * chooser, showing the changelog, and opening help, feedback and impressum. Helpers resolve files
 * in the app's cache directory, tick entries in the cache dialog and confirm it, and check that a
 * page entry starts a chooser aimed at the browser the test registers. Drawer positions 6 to 12
 * are hard-coded, so reordering the drawer changes these tests.
 */
package de.galbetra.app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.RunningApp;
import de.galbetra.web.StandInWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main drawer's entries besides the map layers: cache management, backup, changelog, help,
 * feedback and impressum.
 */
public class DrawerTest extends RunningApp {

    private File cache(String name) {
        return new File(AppDirectoryHandler.getCacheDirectory(app), name);
    }

    /** Chooses these entries (by position) in the cache dialog of the drawer, then OK. */
    private static void cleanCaches(MainActivity main, int... choices) {
        // Position 6 opens the cache dialog; entries are clicked by index in the order given, then
        // OK, and idle() runs what OK posted on the main looper.
        drawer(main, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int choice : choices) {
            shadowOf(dialog).clickOnItem(choice);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cacheManagementEmptiesEachChosenCacheAndReloads() throws Exception {
        // Limiting POIs to parking makes the parking marker a visible sign that POIs were
        // reloaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("preferences_pois", Collections.singleton("PARKING")).commit();
        MainActivity main = startApp();
        // Zoom 13 at this spot loads the parking POI and the map tiles that the later checks look
        // for.
        moveTo(main, 48.4094, 9.2581, 13);
        waitUntil(() -> marker(main, "Wanderparkplatz Lichtenstein") != null);
        File gpx = cache("rundweg-lichtenstein.gpx");
        Files.write(gpx.toPath(), "<gpx/>".getBytes());
        // The tile key takes the first key of the first tile overlay with slashes turned into
        // underscores; a key such as 12/2150/1420 becomes osm_12_2150_1420.png.
        String tile = "osm_" + map(main).getTileOverlays().get(0).getTiles().keySet().iterator().next().replace('/', '_') + ".png";
        File thumbs = cache("thumbs");
        thumbs.mkdirs();
        Files.write(new File(thumbs, "thumb").toPath(), new byte[1]);
        // Request counts are taken before clearing so later checks can compare against them.
        int trackDb = StandInWeb.requests("/app/trackdb.zip"), pois = StandInWeb.requests("overpass-api.de");

        // Ticks all five entries of the dialog, in list order.
        cleanCaches(main, 0, 1, 2, 3, 4);
        // Clearing runs in the background, so the test waits for both reload toasts and for the
        // thumbnail directory to be gone.
        waitUntil(() -> toasts().contains(main.getString(R.string.cache_info_map_reloaded))
                && toasts().contains(main.getString(R.string.cache_info_pois_reloaded)) && !thumbs.exists());
        assertFalse(gpx.exists());
        assertNull(atContext().getTilesCache().get(tile));
        waitUntil(() -> marker(main, "Wanderparkplatz Lichtenstein") != null);
        assertTrue(StandInWeb.requests("overpass-api.de") > pois);
        // requests may throw, so the lambda treats that as not yet and keeps polling until exactly
        // one more track db download was made.
        waitUntil(() -> {
            try {
                return StandInWeb.requests("/app/trackdb.zip") == trackDb + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // After clearing, the record action passes CLEAN_BLOG as true to the activity it starts.
        shadowOf(main).clickMenuItem(R.id.action_record);
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("CLEAN_BLOG", false));
    }

    @Test
    public void cacheManagementWithoutNetworkClearsNothing() throws Exception {
        MainActivity main = startApp();
        File gpx = cache("rundweg-lichtenstein.gpx");
        Files.write(gpx.toPath(), "<gpx/>".getBytes());
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        cleanCaches(main, 0);
        // Without a network only the error toast appears, and the cached GPX is left in place.
        assertEquals(main.getString(R.string.cache_error_nonetwork), toasts().get(toasts().size() - 1));
        assertTrue(gpx.exists());
    }

    @Test
    public void backupZipsTheTrackFolderAndOffersToShareIt() throws Exception {
        MainActivity main = startApp();
        // Position 7 is backup; with an empty track folder it only toasts that there are no
        // tracks.
        drawer(main, 7);
        assertEquals(main.getString(R.string.backup_info_no_tracks), toasts().get(toasts().size() - 1));

        File tracks = AppDirectoryHandler.getTrackDir(app);
        // One track, plus a folder of the same name holding a picture, to check that subfolders
        // are zipped too.
        Files.write(new File(tracks, "Meine Runde.gpx").toPath(), "<gpx/>".getBytes());
        new File(tracks, "Meine Runde").mkdir();
        Files.write(new File(tracks, "Meine Runde/Bank.jpg").toPath(), new byte[1]);
        drawer(main, 7);
        assertTrue(toasts().contains(main.getString(R.string.backup_info_start)));
        // A one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local variable.
        Intent[] chooser = new Intent[1];
        waitUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/gpx", send.getType());
        Set<String> entries = new HashSet<>();
        // The zip at the EXTRA_STREAM path must hold exactly the GPX, the folder entry with its
        // trailing slash and the picture inside it.
        try (ZipFile zip = new ZipFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Meine Runde.gpx", "Meine Runde/", "Meine Runde/Bank.jpg")), entries);
    }

    @Test
    public void changelogOnFirstRunOnlyAndInFullFromTheDrawer() {
        MainActivity main = startApp();
        // On first start the latest-version changelog appears by itself, and its text names
        // version 4.4.
        AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.changelog_title), shadowOf(news).getTitle().toString());
        assertTrue(shadowOf(news).getMessage().toString().contains("Neue Version 4.4"));
        news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MainActivity again = restartApp();
        // After a restart no new dialog appears: the latest dialog is still the same object.
        assertSame(news, ShadowAlertDialog.getLatestAlertDialog());
        // Position 11 shows the full changelog, with older fixes as well as the newest version.
        drawer(again, 11);
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.changelog_full_title), shadowOf(full).getTitle().toString());
        assertTrue(shadowOf(full).getMessage().toString().contains("Fehlerbehebungen"));
        assertTrue(shadowOf(full).getMessage().toString().contains("Neue Version 4.4"));
    }

    /** Help and feedback: a chooser of the other apps that open the page. */
    private static void assertOpensPage(MainActivity main, int position, int title, int url) {
        drawer(main, position);
        // The chooser has to wrap a view intent for the page whose package is set to the
        // registered browser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(main.getString(url)), view.getData());
        assertEquals("org.example.browser", view.getPackage());
    }

    @Test
    public void helpFeedbackAndImpressumFromTheDrawer() {
        MainActivity main = startApp();
        // A fake browser registered for the help and feedback URLs gives the chooser an app to
        // offer.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        for (int url : new int[] {R.string.url_help, R.string.url_feedback}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(url))), browser);
        }

        assertOpensPage(main, 9, R.string.title_help, R.string.url_help);
        assertOpensPage(main, 10, R.string.title_feedback, R.string.url_feedback);
        // Position 12, the impressum, opens a dialog instead of a page.
        drawer(main, 12);
        assertEquals(main.getString(R.string.impressum_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
