package de.galbetra.app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.galbetra.app.R;
import de.galbetra.app.RunningApp;
import de.galbetra.app.main.MainActivity;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.web.StandInWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends RunningApp {

    @Test
    public void settingsFromDrawerReloadWhatChanged() throws Exception {
        MainActivity main = startApp();
        GoogleMap map = map(main);
        waitUntil(() -> map.getPolygons().size() == 3);
        // The camera is moved and the app idled before the counts are taken, so any loads the move
        // itself causes are already in the baseline.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.4094, 9.2581), 14));
        idle();
        // Baseline request counts; the asserts below compare against them, so the number of loads
        // during start-up does not matter.
        int trackDbLoads = StandInWeb.requests("trackdb.zip"), albOstLoads = StandInWeb.requests("alb-ost");
        TrackDb db = atContext().getTrackDb();

        SettingsActivity settings = openSettings(main);
        // The first click on this preference is expected to clear all polygons from the map; the
        // second click at the end brings all three back.
        clickPreference(settings, "preference_kernzone");
        clickPreference(settings, "preferences_pois");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each row whose text is one of the two categories is clicked once; the markers asserted
        // after leaving belong to these two.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (Arrays.asList("Parkplatz", "Burg/Schloss").contains(dialog.getListView().getItemAtPosition(i).toString())) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password must raise the toast below and must not cause another alb-ost download,
        // which the request count checks after leaving.
        clickPreference(settings, "alb_ost_pwd");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("falsch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(toasts().contains("Passwort falsch"));
        leave(main, settings);

        // Checked without waiting: the polygons must be gone as soon as the settings result has
        // been handled.
        assertTrue(map.getPolygons().isEmpty());
        waitUntil(() -> titles(map).containsAll(Arrays.asList("Wanderparkplatz Lichtenstein", "Schloss Lichtenstein")));
        // Reference comparison: a new TrackDb object is expected, not the old one refilled.
        waitUntil(() -> atContext().getTrackDb() != db);
        assertEquals(trackDbLoads + 1, StandInWeb.requests("trackdb.zip"));
        assertEquals(albOstLoads, StandInWeb.requests("alb-ost"));
        assertEquals(5, atContext().getTrackDb().getTracks().size());

        // Second round: only the kernzone preference is clicked again, so the polygons must return
        // while trackdb.zip is not fetched a second time.
        settings = openSettings(main);
        clickPreference(settings, "preference_kernzone");
        leave(main, settings);
        waitUntil(() -> map.getPolygons().size() == 3);
        assertEquals(trackDbLoads + 1, StandInWeb.requests("trackdb.zip"));
    }

    /**
     * Clicks the drawer row titled "Einstellungen" and starts the settings activity from the
     * intent the main screen issued. The intent is only peeked, not taken, so it stays queued for
     * leave; its request code must be 48.
     */
    private SettingsActivity openSettings(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("Einstellungen".equals(drawer.getItemAtPosition(i).toString())) {
                drawer.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(48, started.requestCode);
        // setup() runs the activity through creation and resume, so its preference list exists
        // before clickPreference looks it up.
        return Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
    }

    /**
     * Clicks every row whose key equals key, then lets queued work run. An unknown key clicks
     * nothing and fails silently; every row must be a Preference or the cast throws.
     */
    private static void clickPreference(SettingsActivity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Leaves the settings (finish, as the back key does) and hands their result to the main screen. */
    private void leave(MainActivity main, SettingsActivity settings) {
        settings.finish();
        // getNextStartedActivityForResult removes the intent openSettings peeked at, so each leave
        // pairs with exactly one openSettings.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Handling the result may post work; idling lets the reloads start before the asserts.
        idle();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
