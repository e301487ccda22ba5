/*
 * Feeds small track-db XML documents through TrackDbLoader and checks what lands in a TrackDb.
 * track builds one track element around a given body, and load wraps tracks in a trackdb document
 * in a temp file. load returns the loader's exception instead of throwing it. The cases cover
 * field parsing, which tracks are flagged new, and how an error stops loading in a blog db versus
 * an own db.
 */
package de.galbetra.app.trackdb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrackDbHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every track gets name, blog-url and track-url; origin and all other elements come from body.
     */
    private static String track(long id, String body) {
        return "<track id=\"" + id + "\"><name>Tour " + id + "</name>"
                + "<blog-url>http://blog.example/tour" + id + "/</blog-url>"
                + "<track-url>http://blog.example/tour" + id + ".zip</track-url>" + body + "</track>";
    }

    private static final String ORIGIN = "<origin lat=\"48.4094\" lon=\"9.2581\"/>";

    /** Loads the tracks as a blog db (or own db) into db; returns the error, or null. */
    private Exception load(TrackDb db, boolean own, String tracks) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><trackdb><description>x</description>"
                + tracks + "</trackdb>").getBytes(StandardCharsets.UTF_8));
        // Returning the exception lets a test check both the error and the partly filled db.
        try {
            new TrackDbLoader().loadTrackDb(db, file, own, null);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Test
    public void readsValuesAndMarksTheThreeHighestIdsNew() throws Exception {
        TrackDb db = new TrackDb();
        // distance and altitude carry computed="true" and duration does not, so only duration
        // counts as not computed. The keywords use a comma and a double space as separators and
        // must still give exactly three words.
        String second = ORIGIN + "<start-date>2016-06-01 09:30:00</start-date><distance computed=\"true\">41.2</distance>"
                + "<duration>2.75</duration><altitude computed=\"true\">610</altitude><activity>Radfahren</activity>"
                + "<keywords>Ermstal, Rad  Alb</keywords>";
        assertNull(load(db, false, track(1, ORIGIN) + track(2, second) + track(3, ORIGIN) + track(4, ORIGIN) + track(5, ORIGIN)));

        assertEquals(5, db.getTracks().size());
        for (long id = 1; id <= 5; id++) {
            // Ids 3 to 5 are the three highest and must be flagged new; 1 and 2 must not.
            assertEquals("track " + id, id >= 3, db.getTrack(id).isNew());
        }
        Track t = db.getTrack(2L);
        assertEquals(41.2f, t.getDistance(), 0.001f);
        assertTrue(t.isDistanceComputed());
        assertFalse(t.isDurationComputed());
        assertTrue(t.isAltitudeComputed());
        // 2.75 h × 3 600 000 ms/h = 9 900 000 ms, allowed off by 1.
        assertEquals(2.75 * 3600000L, t.getDurationInMs(), 1);
        assertEquals(610, t.getAltitude());
        assertEquals("Radfahren", t.getActivity());
        assertEquals(new HashSet<>(Arrays.asList("Ermstal", "Rad", "Alb")), t.getKeywordsOnly());
        // Both sides parse in the default time zone, so the check holds wherever it runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2016-06-01 09:30"), t.getStartDateTime());
        assertEquals(48.4094, t.getOrigin().latitude, 0);
        assertEquals(9.2581, t.getOrigin().longitude, 0);
        assertEquals("http://blog.example/tour2/", t.getBlogUrl().toString());
        assertFalse(t.isOwnTrack());
    }

    @Test
    public void duplicateIdOrMissingFieldAbortsTheRest() throws Exception {
        TrackDb db = new TrackDb();
        // The second id 2 throws; tracks read before it stay in the db, and track 3 after it is
        // never added.
        assertNotNull(load(db, false, track(1, ORIGIN) + track(2, ORIGIN) + track(2, ORIGIN) + track(3, ORIGIN)));
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), ids(db));
        // With two tracks loaded, a finished load would flag both as among the three highest; id 2
        // staying not new shows the marking is skipped when loading aborts.
        assertFalse(db.getTrack(2L).isNew());

        // A track without origin is an error in a blog db.
        assertNotNull("no origin", load(new TrackDb(), false, track(1, "")));
        // Negative id and a file: track url; the same element is rejected as a blog track for
        // lacking blog-url and accepted as an own track.
        String noBlogUrl = "<track id=\"-7\"><name>Eigene</name><track-url>file:/t/eigene.gpx</track-url>" + ORIGIN + "</track>";
        assertNotNull("blog track without blog url", load(new TrackDb(), false, noBlogUrl));
        TrackDb own = new TrackDb();
        assertNull(load(own, true, noBlogUrl));
        assertTrue(own.getTrack(-7L).isOwnTrack());
    }

    private static Set<Long> ids(TrackDb db) {
        Set<Long> ids = new HashSet<>();
        for (Track t : db.getTracks()) {
            ids.add(t.getTrackId());
        }
        return ids;
    }
}
