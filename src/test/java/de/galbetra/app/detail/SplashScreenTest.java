/*
 * Drives the splash screen with view intents and checks which activity it hands over to. A blog
 * link leads to the detail screen with a track id, or falls back to the main screen with a toast.
 * A GPX file leads to the detail screen as an import that ends in the own-track database. The
 * helpers build browsable view intents, start the splash screen and wait until it has queued its
 * next activity, so each assertion reads that queued intent. Routing is checked separately against
 * the package manager's intent filters, without starting anything.
 */
package de.galbetra.app.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.RunningApp;
import de.galbetra.app.main.MainActivity;
import de.galbetra.app.trackdb.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends RunningApp {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void blogLinkOpensItsTrackOrTheMainScreen() {
        // The app's own scheme and plain http both map to a track id, with or without a trailing
        // slash; the ids 3 and 5 come from the web data the running app loads.
        Intent started = startedBy(view("de.galbetra.app://www.trailguide.example/2016/07/blautopf/"));
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // The default 0 makes a missing TRACKID extra fail the comparison instead of passing by
        // accident.
        assertEquals(3L, started.getLongExtra("TRACKID", 0));
        assertEquals(5L, startedBy(view("http://www.trailguide.example/2017/08/uracher-wasserfall"))
                .getLongExtra("TRACKID", 0));

        // A path that matches no track opens the main screen, and the toast names the exact link
        // that was not found.
        String unknown = "http://www.trailguide.example/2099/01/unbekannt/";
        started = startedBy(view(unknown));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(toasts().contains("Keine passende Tour gefunden für: " + unknown));
    }

    /** Needs the real DetailActivity for its second half (the import itself). */
    @Test
    public void gpxFileIsImportedAsOwnTrack() throws Exception {
        // Copying the GPX into the temporary folder gives a file URI for the import to read, and
        // the rule deletes it after the test.
        File gpx = folder.newFile("blautopf.gpx");
        Files.write(gpx.toPath(), Files.readAllBytes(
                Paths.get("stubs/web-data/www.trailguide.example/wp-content/uploads/gpx/blautopf.gpx")));
        Activity splash = splash(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml"));
        // Peek leaves the started intent queued, unlike startedBy, so the follow(splash) call
        // below still has it.
        Intent started = shadowOf(splash).peekNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("DETAIL_INTENT_IMPORT_TRACK", false));
        assertEquals(Uri.fromFile(gpx), started.getData());

        follow(splash);
        // The import runs in the background, so the test polls until the own-track db holds
        // exactly one track before reading index 0.
        waitUntil(() -> atContext().getTrackDb().getOwnTrackDb().size() == 1);
        Track own = atContext().getTrackDb().getOwnTrackDb().get(0);
        assertTrue(new File(AppDirectoryHandler.getTrackDir(app), own.getName() + ".gpx").exists());
    }

    @Test
    public void linksAndGpxFilesRouteToTheSplashScreen() {
        // A file URI with the GPX MIME type, as a file browser would send; it only has to resolve,
        // not exist.
        Intent gpx = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/tour.gpx"),
                "application/gpx+xml");
        for (Intent intent : new Intent[]{view("de.galbetra.app://www.trailguide.example/2016/07/blautopf/"),
                view("http://www.trailguide.example/2016/07/blautopf/"), gpx}) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // The intent's text is the failure message, so a failing case is named; each intent
            // must resolve to exactly one activity.
            assertEquals(intent.toString(), 1, found.size());
            assertEquals(SplashScreenActivity.class.getName(), found.get(0).activityInfo.name);
        }
    }

    private static Intent view(String url) {
        // Adds the browsable category that link intents from a browser carry, so both resolution
        // and handling see such an intent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** Opens the splash screen with the given intent and waits until it starts the next activity. */
    private static Activity splash(Intent intent) {
        // setup() takes the activity through create, start and resume; the hand-over happens
        // later, so this waits until an activity start is queued.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    private static Intent startedBy(Intent intent) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the start
        // made by this splash screen.
        return shadowOf(splash(intent)).getNextStartedActivity();
    }
}
