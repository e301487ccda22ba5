/*
 * Round-trip tests for the writers: TrackSaver writes a track as GPX and TrackDbSaver writes a
 * list of tracks as an own track db. Each file is read back with the matching loader and compared
 * field by field, and both must use CRLF line ends only. The last test runs loadOwnTracks over a
 * directory of GPX files. It checks that the own track db file kept there follows the GPX files as
 * they appear and disappear.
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
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrackSaverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fails on a file that does not end in CRLF or holds a line feed outside a CRLF pair.
     */
    private static void assertCrlfOnly(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.endsWith("\r\n"));
        // With every CRLF removed first, any "\n" left is a bare line feed.
        assertFalse("bare line feed", text.replace("\r\n", "").contains("\n"));
    }

    @Test
    public void savedGpxReadsBackEqual() throws Exception {
        Track track = new Track();
        track.setOwnTrack(true);
        // The track comes from TrackStatisticsTest's shared GPX, which supplies trackpoints, one
        // named waypoint and the activity.
        TrackStatisticsTest.load(track);
        // '&' and quotes in keywords and name must survive XML escaping on the way out and back.
        track.setKeywords("Burg&Schloss, \"Alb\"");
        track.setName("H\u00f6hle: Alb/Tour");
        // The file name follows the track name: ':' and '/' both become '_', while the umlaut and
        // the space are kept, giving "Höhle_ Alb_Tour.gpx".
        assertEquals(new File(tmp.getRoot(), "H\u00f6hle_ Alb_Tour.gpx"), track.getTrackFile(tmp.getRoot()));
        File file = tmp.newFile("tour.gpx");

        // The save goes to tour.gpx rather than the derived name, and the loader reads that same
        // file.
        TrackSaver.saveTrack(track, file);

        assertCrlfOnly(file);
        Track back = new Track();
        back.setOwnTrack(true);
        new TrackLoader().loadTrack(back, file);
        assertEquals(track.getTrackpoints(), back.getTrackpoints());
        assertEquals(track.getWaypoints(), back.getWaypoints());
        assertEquals("Schloss.jpg", back.getWaypoints().get(0).link);
        assertEquals(track.getKeywordsOnly(), back.getKeywordsOnly());
        // The activity stems from the trk type element of the source GPX.
        assertEquals("Wandern", back.getActivity());
        assertEquals(track.getDistance(), back.getDistance(), 0);
        assertEquals(track.getAltitude(), back.getAltitude());
    }

    @Test
    public void savedOwnDbReadsBackEqual() throws Exception {
        Track track = new Track();
        track.setOwnTrack(true);
        // '&' and angle brackets in the name exercise escaping in the db XML.
        track.setName("Alb & <Burg>");
        track.setTrackUrl(new File(tmp.getRoot(), "alb.gpx").toURI().toURL());
        track.setOrigin(48.4094, 9.2581);
        track.setStartDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-05-01 10:00:00"));
        // 12.345 km is expected back as 12.35 within 0.0001, so the db keeps two decimals. The
        // three computed flags, true, false and true, must each survive on their own.
        track.setDistance(12.345f, true);
        track.setDuration(3.5f, false);
        track.setAltitude(420, true);
        track.setActivity("Wandern");
        track.setKeywords("Burg");
        File file = tmp.newFile();

        TrackDbSaver.saveDb(Collections.singletonList(track), file);

        assertCrlfOnly(file);
        TrackDb db = new TrackDb();
        // Loaded as an own db, which accepts a track without blog URL; that URL must come back
        // null.
        new TrackDbLoader().loadTrackDb(db, file, true, null);
        Track back = db.getTrack(track.getTrackId());
        assertEquals(track.getName(), back.getName());
        assertEquals(track.getTrackUrl(), back.getTrackUrl());
        assertNull(back.getBlogUrl());
        assertEquals(track.getStartDateTime(), back.getStartDateTime());
        assertEquals(12.35f, back.getDistance(), 0.0001f);
        assertTrue(back.isDistanceComputed());
        assertEquals(track.getDurationInMs(), back.getDurationInMs());
        assertFalse(back.isDurationComputed());
        assertEquals(420, back.getAltitude());
        assertTrue(back.isAltitudeComputed());
        assertEquals("Wandern", back.getActivity());
        assertEquals(track.getOrigin().latitude, back.getOrigin().latitude, 0);
        assertEquals(track.getOrigin().longitude, back.getOrigin().longitude, 0);
        assertEquals(track.getKeywordsOnly(), back.getKeywordsOnly());
        assertTrue(back.isOwnTrack());
    }

    @Test
    public void ownTracksFollowTheGpxFiles() throws Exception {
        File dir = tmp.newFolder();
        // The space in the file name carries into the track name, expected without the ".gpx"
        // extension.
        File gpx = new File(dir, "Meine Runde.gpx");
        Files.write(gpx.toPath(), TrackStatisticsTest.GPX.getBytes(StandardCharsets.UTF_8));
        TrackDb db = new TrackDb();

        new TrackDbLoader().loadOwnTracks(db, dir, null);

        List<Track> own = db.getOwnTrackDb();
        assertEquals(1, own.size());
        Track track = own.get(0);
        assertEquals("Meine Runde", track.getName());
        assertEquals(gpx.toURI().toURL(), track.getTrackUrl());
        assertEquals(10, track.getAltitude());
        // Loading writes the own track db file beside the GPX files.
        File dbFile = new File(dir, TrackDbLoader.OWN_TRACK_DB_FILE_NAME);
        assertTrue(dbFile.exists());

        TrackDb again = new TrackDb();
        new TrackDbLoader().loadOwnTracks(again, dir, null);
        // A second load from the same directory must give a list equal to the first; per the
        // assertion message, the track keeps its id.
        assertEquals("the id is kept", Arrays.asList(track), again.getOwnTrackDb());

        // Once the GPX file is deleted, the next load drops the track and rewrites the db file,
        // still a complete document but no longer naming the track.
        assertTrue(gpx.delete());
        TrackDb gone = new TrackDb();
        new TrackDbLoader().loadOwnTracks(gone, dir, null);
        assertTrue(gone.getOwnTrackDb().isEmpty());
        assertTrue(new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8).contains("</trackdb>"));
        assertFalse(new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8).contains("Meine Runde"));
    }
}
