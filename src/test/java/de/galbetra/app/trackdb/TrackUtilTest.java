/*
 * Runs under Robolectric to check the texts of TrackUtil.snippet, and that a web load of the track
 * db from an unusable archive leaves the cached file alone. The context is an unstarted
 * SplashScreenActivity used as the app's ContextWrapper. One test changes the default locale,
 * which is restored after each test.
 */
package de.galbetra.app.trackdb;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.detail.SplashScreenActivity;
import de.galbetra.app.util.ContextWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilTest {

    private final Locale locale = Locale.getDefault();
    /**
     * Built with get() and no setup, so no lifecycle methods run; it serves only as context for
     * strings, the cache directory and the recording flag.
     */
    private final ContextWrapper context = Robolectric.buildActivity(SplashScreenActivity.class).get();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * -1 for any argument marks the value unknown, and its part is left out of the snippet.
     */
    private static Track track(float km, float hours, int altitude) {
        Track track = new Track();
        track.setDistance(km, false);
        track.setDuration(hours, false);
        track.setAltitude(altitude, false);
        return track;
    }

    @Test
    public void snippetShowsKnownValuesWithMinutesRoundedIntoHours() {
        Locale.setDefault(Locale.GERMANY);
        // The German locale gives a decimal comma, 12.34 → "12,3". 1.995 h is 1 h 59.7 min; the
        // minutes round to 60 and carry into the hour, giving "02:00 h".
        assertEquals("Distanz 12,3 km, Dauer 02:00 h, Höhenmeter 420 m", TrackUtil.snippet(track(12.34f, 1.995f, 420), context));
        assertEquals("Dauer 01:15 h", TrackUtil.snippet(track(-1, 1.25f, -1), context));
        assertEquals("Distanz 5,0 km, Höhenmeter 90 m", TrackUtil.snippet(track(5, -1, 90), context));
    }

    @Test
    public void failedWebLoadKeepsTheCachedTrackDb() throws Exception {
        // Seeds the cache directory with "old" under the name the loader uses.
        File cached = new File(AppDirectoryHandler.getCacheDirectory(context.getActivityContext()), "trackdb.xml");
        Files.write(cached.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        File zip = File.createTempFile("trackdb", ".zip");
        // packed with Latin-1 entry names, as older zip tools do
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), StandardCharsets.ISO_8859_1)) {
            // The archive's only entry is not trackdb.xml, and its name is stored in Latin-1 bytes
            // rather than UTF-8.
            out.putNextEntry(new ZipEntry("\u00dcbersicht.txt"));
        }
        // The anonymous subclass supplies the file: URL and the file name; doInBackground2 is
        // called directly, so the assert below sees its finished result.
        new AbstractGalbetraTrackDbLoaderFromWebTask(new TrackDb(), null, context) {
            @Override
            protected String getTrackDbUrl() {
                return zip.toURI().toString();
            }

            @Override
            protected String getTrackDbFileName() {
                return "trackdb.xml";
            }
        }.doInBackground2();
        assertEquals("old", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void snippetWithoutValuesTellsWhy() {
        Track empty = new Track();
        assertEquals("Tour noch nicht geladen", TrackUtil.snippet(empty, context));
        // While recording, an empty track gets a different message.
        context.getATContext().setIsRecording(true);
        assertEquals("Noch keine Strecke aufgezeichnet", TrackUtil.snippet(empty, context));
        // The flag lives in shared context state, so it is reset before the last case, which needs
        // recording off.
        context.getATContext().setIsRecording(false);
        // Once marked loaded, a track with no known values yields an empty snippet.
        empty.trackLoaded();
        assertEquals("", TrackUtil.snippet(empty, context));
    }
}
