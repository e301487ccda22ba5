/*
 * Loads a generated GPX string through TrackLoader and checks the statistics computed from it:
 * distance, duration, smoothed climb and descent, extremes, origin and waypoint handling.
 * TrackSaverTest reuses the same GPX and the load helper. The default time zone is switched for
 * the whole class and put back afterwards.
 */
package de.galbetra.app.trackdb;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TrackStatisticsTest {

    /** Eight points 0.001° of latitude (111.2 m) and one minute apart; the third altitude is a spike. */
    static final String GPX;

    static {
        // Altitude per point; 900 at index 2 is the spike that smoothing must remove.
        int[] altitudes = {500, 510, 900, 520, 530, 540, 500, 480};
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\">"
                + "<metadata><keywords>Burg, Albtrauf</keywords></metadata>"
                + "<wpt lat=\"48.4021\" lon=\"9.2\"><ele>810.0</ele><time>2016-05-01T10:20:00Z</time>"
                + "<name>Café &lt;Alb&gt;</name><link href=\"Schloss.jpg\"><text>Photo</text></link></wpt>"
                + "<wpt lat=\"48.41\" lon=\"9.2\"><ele>1.0</ele><name> </name></wpt>"
                + "<trk><name>x</name><type>Wandern</type><trkseg>");
        // Point i lies at latitude 48.4 + i/1000 with time 10:0i; the single-digit minute field
        // works for at most ten points.
        for (int i = 0; i < altitudes.length; i++) {
            gpx.append("<trkpt lat=\"").append(48.4 + i / 1000.0).append("\" lon=\"9.2\"><ele>").append(altitudes[i])
                    .append("</ele><time>2016-05-01T10:0").append(i).append(":00Z</time></trkpt>");
        }
        GPX = gpx.append("</trkseg></trk></gpx>").toString();
    }

    /**
     * Captured when the class initialises, before deviceInGermany runs, so restoreZone puts back
     * the zone the run started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void deviceInGermany() {
        // Berlin is two hours ahead of UTC in May, so a "Z" time read as local would miss the
        // expected 10:00 UTC value by two hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    static Track load(Track track) throws Exception {
        new TrackLoader().loadTrack(track, new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)));
        return track;
    }

    @Test
    public void statisticsOfALoadedTrack() throws Exception {
        Track track = load(new Track());

        assertTrue(track.isTrackLoaded());
        List<TrackPoint> points = track.getTrackpoints();
        assertEquals(8, points.size());
        // 0.001° of latitude is about 0.11119 km, so seven gaps give about 0.778 km, both as the
        // total and as the last point's distance from start.
        assertEquals(7 * 0.11119, track.getDistance(), 0.001);
        assertEquals(7 * 0.11119, points.get(7).distanceFromStart, 0.001);
        assertEquals("10:00 UTC", 1462096800000L, points.get(0).time);
        assertEquals(7 * 60000L, track.getDurationInMs());
        assertEquals(7 * 60000L, track.getDurationNetInMs());
        // 5-point median: 520 520 520 530 530 520 520 520, so the spike to 900 is gone
        assertEquals(10, track.getAltitude());
        // The smoothed series rises once, 520 to 530, and falls once, 530 to 520, giving 10 m each
        // way.
        assertEquals(10, track.getDescent());
        assertEquals(530, track.getHighestAltitude());
        assertEquals(520, track.getLowestAltitude());
        // The origin is the first trackpoint itself and keeps its raw elevation 500, not the
        // smoothed 520.
        assertEquals(500, track.getOrigin().altitude, 0);
        assertSame(points.get(0), track.getOrigin());

        assertEquals("waypoints without a name are dropped", 1, track.getWaypoints().size());
        Wpt wpt = track.getWaypoints().get(0);
        // Entity-escaped characters come back unescaped.
        assertEquals("Café <Alb>", wpt.name);
        assertEquals("Schloss.jpg", wpt.link);
        // 10:20 is twenty minutes after the first point at 10:00.
        assertEquals(points.get(0).time + 20 * 60000L, wpt.time);
        // Latitude 48.4021 lies closest to the third point, at 48.402.
        assertSame(points.get(2), wpt.nearestTrackPoint);
    }
}
