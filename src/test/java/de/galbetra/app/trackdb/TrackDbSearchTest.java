/*
 * Checks TrackDb.search against four hand-built tracks: a hike with full values, a favourite
 * cycling tour, a new short hike with unknown altitude, and an own track with every number unknown
 * (-1). Each test fills a TrackSearchParameter, runs it and compares the ids found, ignoring
 * order. The cases pin down keyword matching, the flags, how unknown values fare against ranges,
 * and the blog-URL lookup that ignores all other criteria.
 */
package de.galbetra.app.trackdb;

import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TrackDbSearchTest {

    private final TrackDb db = new TrackDb();

    /**
     * Builds a track named "Tour id" with blog and track URLs and an origin, passes false for
     * every computed flag, and adds it to db.
     */
    private Track add(long id, String activity, float km, float hours, int altitude, String keywords) throws Exception {
        Track t = new Track();
        t.setTrackId(id);
        t.setName("Tour " + id);
        t.setBlogUrl(new URL("http://blog.example/tour" + id + "/"));
        t.setTrackUrl(new URL("http://blog.example/tour" + id + ".zip"));
        t.setOrigin(48.4, 9.2);
        t.setActivity(activity);
        t.setDistance(km, false);
        t.setDuration(hours, false);
        t.setAltitude(altitude, false);
        t.setKeywords(keywords);
        db.addTrack(t);
        return t;
    }

    @Before
    public void fill() throws Exception {
        // Values used below: distances 12.5, 41.2, 5 and unknown km; durations 3.5, 2.75, 1.5 and
        // unknown h; altitudes 420, 610, unknown, unknown.
        add(1, "Wandern", 12.5f, 3.5f, 420, "Burg, Albtrauf");
        add(2, "Radfahren", 41.2f, 2.75f, 610, "Ermstal Rad").setFavourite(true);
        add(3, "Wandern", 5f, 1.5f, -1, "Blautopf").setNew(true);
        Track own = add(4, "Wandern", -1, -1, -1, "");
        own.setOwnTrack(true);
    }

    private Set<Long> found(TrackSearchParameter p) {
        Set<Long> ids = new HashSet<>();
        for (Track t : db.search(p)) {
            ids.add(t.getTrackId());
        }
        return ids;
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void keywordsActivityAndFlags() {
        TrackSearchParameter p = new TrackSearchParameter();
        // Upper case "BURG" still finds "Burg", so matching ignores case.
        p.setKeywords("BURG");
        assertEquals(ids(1L), found(p));
        // "alb" matches as part of "Albtrauf" on track 1; track 2 lacks "burg" and drops out.
        p.setKeywords("alb, burg");
        assertEquals("every keyword, as part of a track keyword", ids(1L), found(p));
        // Every word must match; track 1 lacks "rad" and track 2 lacks "burg".
        p.setKeywords("burg rad");
        assertEquals(ids(), found(p));
        p.setKeywords("tour");
        assertEquals("words of the name count", ids(1L, 2L, 3L, 4L), found(p));

        p = new TrackSearchParameter();
        p.activity = "Wandern";
        assertEquals(ids(1L, 3L, 4L), found(p));
        p = new TrackSearchParameter();
        p.favouritesOnly = true;
        assertEquals(ids(2L), found(p));
        p = new TrackSearchParameter();
        p.newOnly = true;
        assertEquals(ids(3L), found(p));
        p = new TrackSearchParameter();
        p.ownOnly = true;
        assertEquals(ids(4L), found(p));
    }

    @Test
    public void rangesLetUnknownValuesPassOnlyWhereTheRuleSays() {
        TrackSearchParameter p = new TrackSearchParameter();
        // A 10 km minimum lets 12.5 and 41.2 pass and stops 5, while track 4 with unknown distance
        // passes.
        p.distanceMin = 10;
        assertEquals(ids(1L, 2L, 4L), found(p));
        p.distanceMin = null;
        p.distanceMax = 20;
        assertEquals(ids(1L, 3L, 4L), found(p));

        p = new TrackSearchParameter();
        // Only 2.75 h lies within 2..3; 3.5 and 1.5 fail, the unknown duration of track 4 passes.
        p.durationMin = 2;
        p.durationMax = 3;
        assertEquals(ids(2L, 4L), found(p));

        p = new TrackSearchParameter();
        p.altitudeMin = 0;
        // With the range spanning 0 to the db maximum, the two tracks with unknown altitude pass.
        p.altitudeMax = db.getMaxAltitude(null);
        assertEquals("unknown altitude passes the full range", ids(1L, 2L, 3L, 4L), found(p));
        p.altitudeMax = 500;
        assertEquals("but not a narrowed one", ids(1L), found(p));
        p.altitudeMax = null;
        p.altitudeMin = 500;
        assertEquals(ids(2L), found(p));
        assertEquals(610, db.getMaxAltitude("Radfahren"));
        // 41.2 km comes back as 42 and 3.5 h as 4, so maxima are rounded up to whole numbers.
        assertEquals(42, db.getMaxDistance(TrackDb.ALL_ACTIVITIES));
        assertEquals(4, db.getMaxDuration("Wandern"));
    }

    @Test
    public void blogUrlMatchesExactlyOrWithSlashElseAllTracks() {
        TrackSearchParameter p = new TrackSearchParameter();
        // Without a trailing slash this still finds track 2, whose URL ends in "/"; newOnly is
        // set, track 2 is not new, and it is found anyway.
        p.blogURL = "http://blog.example/tour2";
        p.newOnly = true;
        assertEquals("other criteria are ignored", ids(2L), found(p));
        p.blogURL = "http://blog.example/tour2/";
        assertEquals(ids(2L), found(p));
        // No blog URL equals this one, so every track is returned and search clears blogURL on the
        // caller's parameter object.
        p.blogURL = "http://blog.example/tour";
        assertEquals(ids(1L, 2L, 3L, 4L), found(p));
        assertNull(p.blogURL);
    }
}
