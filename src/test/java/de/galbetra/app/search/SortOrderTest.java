/*
 * Tests sorting without the running app. track() writes a trackdb XML element, tracks() loads such
 * elements from a temporary file through TrackDbLoader, and the tracks go into a
 * SearchResultAdapter whose item ids give the order. One test runs eight sort orders on three
 * tracks, one checks ties on start time, and one sorts found tracks by the distance from their
 * start to a target with DistanceToTargetComparator.
 */
package de.galbetra.app.search;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import de.galbetra.app.TrackMgr;
import de.galbetra.app.TrackMgrRecording;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.app.trackdb.TrackDbLoader;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.util.DistanceToTargetComparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every track gets the same origin, so only the values passed in decide the order.
     */
    private static String track(long id, String values) {
        return "<track id=\"" + id + "\"><name>Tour " + id + "</name><blog-url>http://blog.example/" + id + "/</blog-url>"
                + "<track-url>http://blog.example/" + id + ".zip</track-url><origin lat=\"48.4\" lon=\"9.2\"/>" + values + "</track>";
    }

    private List<Track> tracks() throws Exception {
        // Track 3 has no start date and the smallest distance, duration and altitude. Track 2 is
        // the longest and highest and starts latest.
        return tracks(track(1, "<start-date>2016-05-01 10:00:00</start-date><distance>12.5</distance><duration>3.5</duration><altitude>420</altitude>")
                + track(2, "<start-date>2016-06-01 10:00:00</start-date><distance>41.2</distance><duration>2.75</duration><altitude>610</altitude>")
                + track(3, "<distance>5.0</distance><duration>1.5</duration><altitude>120</altitude>"));
    }

    private List<Track> tracks(String trackElements) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), ("<trackdb>" + trackElements + "</trackdb>").getBytes(StandardCharsets.UTF_8));
        TrackDb db = new TrackDb();
        new TrackDbLoader().loadGalbetraTrackDb(db, file, null);
        return new ArrayList<>(db.getTracks());
    }

    private static List<Long> ids(SearchResultAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        return ids;
    }

    @Test
    public void eachSortOrderAndItsLabel() throws Exception {
        // A null context suffices for sorting and ids. The initial order applies as soon as tracks
        // are set: 5.0, 12.5 and 41.2 give 3, 1, 2.
        SearchResultAdapter adapter = new SearchResultAdapter(null, SortEnum.DISTANCE_UP);
        adapter.setTracks(tracks());
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(adapter));
        SortEnum[] sorts = {SortEnum.DISTANE_DOWN, SortEnum.DURATION_UP, SortEnum.DURATION_DOWN, SortEnum.ALTITUDE_UP,
                SortEnum.ALTITUDE_DOWN, SortEnum.STARTTIME_OLDER_FIRST, SortEnum.STARTTIME_JUNGER_FIRST};
        // Each down order reverses its up order, except track 3, which has no start date and comes
        // last in both start-time orders.
        long[][] orders = {{2, 1, 3}, {3, 2, 1}, {1, 2, 3}, {3, 1, 2}, {2, 1, 3}, {1, 2, 3}, {2, 1, 3}};
        for (int i = 0; i < sorts.length; i++) {
            adapter.sort(sorts[i]);
            assertEquals(sorts[i].name(), Arrays.asList(orders[i][0], orders[i][1], orders[i][2]), ids(adapter));
        }
        adapter.setTracks(tracks());
        // After the loop the adapter holds STARTTIME_JUNGER_FIRST, and the new list gets 2, 1, 3.
        assertEquals("a new result keeps the chosen order", Arrays.asList(2L, 1L, 3L), ids(adapter));
        // Lengths 1.2 m and 0.6 m above the shortest, given longest first.
        adapter.setTracks(tracks(track(4, "<distance>5.0012</distance>") + track(5, "<distance>5.0</distance>")
                + track(6, "<distance>5.0006</distance>")));
        adapter.sort(SortEnum.DISTANCE_UP);
        // Ascending gives 5.0, 5.0006 and 5.0012, so differences below a metre still decide the
        // order.
        assertEquals(Arrays.asList(5L, 6L, 4L), ids(adapter));
        adapter.sort(SortEnum.DISTANE_DOWN);
        assertEquals(Arrays.asList(4L, 6L, 5L), ids(adapter));

        Context context = RuntimeEnvironment.getApplication();
        CharSequence[] labels = SortEnum.getDisplayValues(context);
        // valueOf maps each display label back to the constant at the same index, so labels and
        // constants must be in the same order.
        for (int i = 0; i < labels.length; i++) {
            assertEquals(SortEnum.values()[i], SortEnum.valueOf(context, labels[i]));
        }
    }

    @Test
    public void tracksStartedAtTheSameTimeSortInBothDirections() throws Exception {
        StringBuilder elements = new StringBuilder();
        for (long id = 1; id <= 32; id++) {
            // Odd ids start in month 6 and even ids in month 5, so 16 tracks share each start
            // time.
            elements.append(track(id, "<start-date>2016-0" + (5 + id % 2) + "-01 10:00:00</start-date>"));
        }
        SearchResultAdapter adapter = new SearchResultAdapter(null, SortEnum.STARTTIME_OLDER_FIRST);
        adapter.setTracks(tracks(elements.toString()));
        // Within equal start times the ids stay ascending in both directions: oldest first opens
        // with 2, 4 and youngest first opens with 1, 3.
        assertEquals(Arrays.asList(2L, 4L), ids(adapter).subList(0, 2));
        adapter.sort(SortEnum.STARTTIME_JUNGER_FIRST);
        assertEquals(Arrays.asList(1L, 3L), ids(adapter).subList(0, 2));
    }

    @Test
    public void foundTracksSortByDistanceOfTheirStartToTheTarget() {
        List<TrackMgr> found = new ArrayList<>();
        // From the target 48.49, 9.38, the third start is about 0.3 km away, the first about 13 km
        // and the second about 31 km, which gives the order 2, 0, 1.
        for (double[] start : new double[][] {{48.4094, 9.2581}, {48.4165, 9.7850}, {48.4925, 9.3785}}) {
            Track track = new Track();
            track.setOrigin(new TrackPoint(start[0], start[1]));
            found.add(new TrackMgrRecording(null, track, null));
        }
        List<TrackMgr> expected = Arrays.asList(found.get(2), found.get(0), found.get(1));

        Collections.sort(found, new DistanceToTargetComparator(new LatLng(48.49, 9.38)));

        assertEquals(expected, found);

        // Starts 0.6 m apart, the nearest on the target, given farthest first.
        found.clear();
        // At roughly 111 km per degree of latitude, 0.0000108 and 0.0000054 degrees are about 1.2
        // m and 0.6 m, so the expected order is 1, 2, 0.
        for (double north : new double[] {0.0000108, 0, 0.0000054}) {
            Track track = new Track();
            track.setOrigin(new TrackPoint(48.49 + north, 9.38));
            found.add(new TrackMgrRecording(null, track, null));
        }
        expected = Arrays.asList(found.get(1), found.get(2), found.get(0));
        Collections.sort(found, new DistanceToTargetComparator(new LatLng(48.49, 9.38)));
        assertEquals(expected, found);
    }
}
