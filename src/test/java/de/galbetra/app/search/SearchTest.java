/*
 * Robolectric tests of the track search. The main screen's search menu item starts SearchActivity
 * for a result; the test builds that activity from the started intent, sets filters, presses
 * search and hands the result back. The main screen then lists found tracks as rows, toasts the
 * count found and draws markers. Each openSearch only peeks at the started intent, and the
 * following submit takes it, so the two are used in pairs. The filters shown on reopening come
 * from the previous search.
 */
package de.galbetra.app.search;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.model.Marker;

import de.galbetra.app.R;
import de.galbetra.app.RunningApp;
import de.galbetra.app.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends RunningApp {

    @Test
    public void searchFromMenuFiltersTracksAndSurvivesRestart() {
        MainActivity main = startApp();
        Activity search = openSearch(main);
        Spinner activity = (Spinner) search.findViewById(R.id.activity);
        for (int i = 0; i < activity.getCount(); i++) {
            // The spinner entry is picked by its label, so the test does not depend on its
            // position.
            if ("Wandern".equals(activity.getItemAtPosition(i))) {
                activity.setSelection(i);
            }
        }
        idle();
        ((TextView) search.findViewById(R.id.keywords)).setText("albtrauf");
        ((SeekBar) search.findViewById(R.id.distanceMaxValue)).setProgress(9);
        ((SeekBar) search.findViewById(R.id.durationMinValue)).setProgress(1);
        submit(main, search);
        // Two of the five tracks match hiking, the keyword and the distance and duration bounds.
        assertTrue(toasts().contains("2 von 5 Touren gefunden"));
        assertEquals(Arrays.asList("Neu: Uracher Wasserfall", "Rundweg Lichtenstein"), rows(main));
        // The first found track is shown with its waypoints once its GPX is loaded.
        waitUntil(() -> markers(main).contains("Schloss"));
        // Marker titles come in the map's marker order: first the found tracks, then the first
        // track's waypoints.
        assertEquals(Arrays.asList("Rundweg Lichtenstein", "Neu: Uracher Wasserfall", "Schloss", "Aussicht"),
                markers(main));

        shadowOf(main).clickMenuItem(R.id.action_sort);
        // Item 2 of the sort dialog reverses the two rows. Stopping the activity stores search and
        // sort, and the restarted main screen lists them in that order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        MainActivity restarted = startApp();
        assertEquals(Arrays.asList("Rundweg Lichtenstein", "Neu: Uracher Wasserfall"), rows(restarted));

        search = openSearch(restarted);
        // The keyword field comes back from the stored search with a comma after the keyword.
        assertEquals("albtrauf,", ((TextView) search.findViewById(R.id.keywords)).getText().toString());
        shadowOf(search).clickMenuItem(R.id.action_reset);
        assertEquals("", ((TextView) search.findViewById(R.id.keywords)).getText().toString());
        submit(restarted, search);
        // Reset clears the filters, so the empty search finds all five tracks.
        assertEquals(5, rows(restarted).size());
    }

    @Test
    public void onlyNewFavouriteOrOwnTracks() {
        MainActivity main = startApp();
        Activity search = openSearch(main);
        search.findViewById(R.id.newOnly).performClick();
        submit(main, search);
        // New-only finds three tracks, each titled with the Neu: prefix.
        assertEquals(3, rows(main).size());
        for (String row : rows(main)) {
            assertTrue(row, row.startsWith("Neu: "));
        }
        // The search selected its first track; make it a favourite.
        shadowOf(main).clickMenuItem(R.id.action_favourite);
        search = openSearch(main);
        // The screen reopens with the last choices, so these clicks turn new-only off and
        // favourites-only on, which leaves the one favourite.
        search.findViewById(R.id.newOnly).performClick();
        search.findViewById(R.id.favouritesOnly).performClick();
        submit(main, search);
        assertEquals(1, rows(main).size());

        search = openSearch(main);
        // Likewise favourites-only goes off and own-only goes on. No track is found, and the toast
        // reports 0 of 5.
        search.findViewById(R.id.favouritesOnly).performClick();
        search.findViewById(R.id.ownOnly).performClick();
        submit(main, search);
        assertTrue(rows(main).isEmpty());
        assertTrue(toasts().contains("0 von 5 Touren gefunden"));
    }

    @Test
    public void searchTappedWhileTheTrackDbStillLoads() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The search screen comes back after the process ended: it loads the track db anew.
        atContext().setTrackDb(null);
        ShadowPausedAsyncTask.overrideExecutor(loading -> { });
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Pressing search while the load is pending must still finish the screen.
        shadowOf(search).clickMenuItem(R.id.action_search);
        assertTrue(search.isFinishing());
    }

    private Activity openSearch(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        // 49 is the request code the main screen uses for the search. Peeking leaves the intent
        // queued for submit to take.
        assertEquals(49, started.requestCode);
        return Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
    }

    /** Presses the search screen's search action and hands its result back to the main screen. */
    private void submit(MainActivity main, Activity search) {
        shadowOf(search).clickMenuItem(R.id.action_search);
        assertTrue(search.isFinishing());
        // The result code and intent that the search screen set are delivered to the main screen
        // as if it returned. idle then runs the work the result queued.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    private static List<String> markers(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(main).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
