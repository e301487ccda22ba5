/*
 * Helpers for detail-screen tests built on RunningApp. They open a track's DetailActivity from the
 * main screen, either by tapping its map marker and then its info window, or by clicking its list
 * row. They then read tabs, texts and drawer entries from that screen. Opening waits for the track
 * to load and for the detail map to exist, because both arrive through the main looper and
 * background work. When a detail screen finishes, result hands its result code and intent back to
 * MainActivity by hand.
 */
package de.galbetra.app.detail;

import android.app.AlertDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.RunningApp;
import de.galbetra.app.main.MainActivity;
import de.galbetra.app.trackdb.Track;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The detail screen opened as the user opens it, and what the tests read from it. */
abstract class DetailHost extends RunningApp {

    /**
     * A minimal own GPX track of two points, each with height and time, used where a test needs a
     * track of its own in the track directory.
     */
    static final String OWN_GPX = "<gpx version=\"1.1\" creator=\"test\"><trk><type>Wandern</type><trkseg>"
            + "<trkpt lat=\"48.45\" lon=\"9.1\"><ele>700</ele><time>2017-05-01T10:00:00Z</time></trkpt>"
            + "<trkpt lat=\"48.46\" lon=\"9.11\"><ele>720</ele><time>2017-05-01T10:30:00Z</time></trkpt>"
            + "</trkseg></trk></gpx>";

    File tracks() {
        return AppDirectoryHandler.getTrackDir(app);
    }

    static File write(File file, String text) throws Exception {
        // Missing folders are created first, so a path such as Abendrunde/Blick.jpg can be
        // written; the written file is returned for later checks.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Gives an empty string when the read fails, so waitUntil can poll a file that is not there
     * yet or is still being written.
     */
    static String readQuietly(File file) {
        try {
            return read(file);
        } catch (Exception e) {
            return "";
        }
    }

    /** Taps the track's marker, waits until it is loaded and taps its info window. */
    DetailActivity openDetail(MainActivity main, String name) {
        GoogleMap map = map(main);
        // Moves to a fixed view at zoom 12 before the marker is looked up by title; the marker
        // must be on the map there, or marker returns null and the tap fails.
        moveTo(main, 48.42, 9.35, 12);
        Marker marker = marker(map, name);
        map.tapMarker(marker);
        // Tapping the marker is followed by a wait until the track reports itself loaded, and only
        // then is the info window tapped.
        waitUntil(() -> track(name).isTrackLoaded());
        map.tapInfoWindow(marker);
        return shown(main);
    }

    /**
     * Looks the track up by name in the app's track database; null when none matches, and the
     * first match when names repeat.
     */
    Track track(String name) {
        for (Track track : atContext().getTrackDb().getTracks()) {
            if (name.equals(track.getName())) {
                return track;
            }
        }
        return null;
    }

    /** Taps the track's row in the list. */
    DetailActivity openRow(MainActivity main, String title) {
        ListView list = trackList(main);
        // The position is the title's index among the row titles; that row's view is built fresh
        // and clicked.
        list.getAdapter().getView(rows(main).indexOf(title), null, list).performClick();
        return shown(main);
    }

    private DetailActivity shown(MainActivity main) {
        // follow waits for the activity MainActivity started last and builds it; the detail map
        // arrives later through the looper, hence the second wait.
        DetailActivity detail = follow(main);
        waitUntil(() -> detail.getMap() != null);
        return detail;
    }

    /** Leaves the detail screen by the drawer and hands its result to the main screen. */
    static void backToMain(MainActivity main, DetailActivity detail) {
        // This is the DetailActivity overload below, which picks the drawer entry by its label
        // text.
        drawer(detail, R.string.drawer_label_track_selection);
        result(main, detail);
    }

    static void result(MainActivity main, DetailActivity detail) {
        // Passes the detail's result code and intent to the main screen as if it had returned from
        // it, then lets the main looper run the handling.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        idle();
    }

    static void drawer(DetailActivity detail, int label) {
        ListView list = (ListView) detail.findViewById(R.id.left_drawer);
        // Compares each entry's text with the label string; every matching entry is clicked, with
        // a null view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (detail.getString(label).equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static ViewPager pager(DetailActivity detail) {
        return (ViewPager) detail.findViewById(R.id.detailPager);
    }

    static List<String> tabs(DetailActivity detail) {
        List<String> titles = new ArrayList<>();
        PagerAdapter adapter = pager(detail).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /** Types the name into the latest dialog's field and presses OK. */
    static AlertDialog named(String name) {
        // The dialog's content view is cast to EditText itself, so this suits only dialogs whose
        // view is a single text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
