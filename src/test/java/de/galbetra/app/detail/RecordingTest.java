/*
 * Tests recording an own track while the detail screen of a followed track is open. record clicks
 * the record menu item, builds the TrackingService from the started intent and connects each bound
 * ServiceConnection to it. fix feeds GPS locations through the shadow LocationManager, and photo
 * writes the camera's output file and returns RESULT_OK. The checks read the blue recorded
 * polyline, the profile chart's series, the statistics, toasts, and the files and waypoints of the
 * recording.
 */
package de.galbetra.app.detail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import de.galbetra.app.R;
import de.galbetra.app.main.MainActivity;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.tracking.TrackingService;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording an own track in the detail screen of the followed track. */
public class RecordingTest extends DetailHost {

    /**
     * Set by record, and read where the test checks the service's foreground state.
     */
    private TrackingService service;

    /** The device's media provider: the camera's output file is scanned and handed on by its own Uri. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts recording in the detail screen: Android runs the service the menu started and binds it. */
    private DetailActivity record(DetailActivity detail) {
        // The menu item starts the service by intent; the test builds it from
        // getNextStartedService and gives it one create and one start command.
        shadowOf(detail).clickMenuItem(R.id.action_record);
        service = Robolectric.buildService(TrackingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Each bound connection gets this service's binder, so the activity works with the same
        // instance the test holds.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, TrackingService.class), service.onBind(null));
        }
        return detail;
    }

    /** A GPS fix at the given second of the walk. */
    private void fix(double latitude, double longitude, double altitude, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        // Time and elapsed time both advance with the second argument, so fixes at seconds 1 and
        // 31 are 30 s apart on both clocks.
        location.setTime(1462096800000L + second * 1000L);
        location.setElapsedRealtimeNanos(second * 1000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Takes a photo with the camera app and names it. */
    private static void photo(DetailActivity detail, String name) throws Exception {
        // The camera intent's EXTRA_OUTPUT Uri names the file to write; RESULT_OK with no data
        // follows, then the name dialog that comes after it is filled.
        shadowOf(detail).clickMenuItem(R.id.action_photo);
        Intent camera = shadowOf(detail).getNextStartedActivity();
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "jpg");
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        named(name);
    }

    /**
     * The index picks a series of the profile chart; the tests read the recording from 1 while
     * another track is followed, and from 0 when the own track itself is recorded.
     */
    private static XYSeries profile(DetailActivity detail, int series) {
        ViewGroup chart = (ViewGroup) detail.findViewById(R.id.chart);
        return ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(series);
    }

    /**
     * The recording is the polyline drawn in blue; null when none is.
     */
    private static Polyline recordedLine(GoogleMap map) {
        for (Polyline line : map.getPolylines()) {
            if (line.getColor() == Color.BLUE) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void recordingAddsEachFixAndSavesTheTrackForTheMainScreen() throws Exception {
        MainActivity main = startApp();
        DetailActivity detail = record(openDetail(main, "Rundweg Lichtenstein"));
        assertEquals(43, shadowOf(service).getLastForegroundNotificationId());

        fix(48.4094, 9.2581, 780, 1);
        // Two fixes 0.001° of latitude apart give 111 m, shown as 0.111, with two points in both
        // the line and the profile.
        fix(48.4104, 9.2581, 790, 31);
        assertEquals(2, recordedLine(detail.getMap()).getPoints().size());
        assertEquals("0.111", text(detail, R.id.stat_distance_value_recording));
        assertEquals(2, profile(detail, 1).getItemCount());

        // A second record click stops recording: the service leaves the foreground, the GPX is
        // written and the properties dialog opens; Cancel keeps the track and toasts that it was
        // saved unchanged.
        shadowOf(detail).clickMenuItem(R.id.action_record);
        waitUntil(() -> detail.getFragmentManager().findFragmentByTag("edit") != null);
        assertTrue(shadowOf(service).isForegroundStopped());
        Track recording = atContext().getTrackRecording();
        assertTrue(read(new File(tracks(), recording.getName() + ".gpx")).contains("48.4104"));
        Dialog properties = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("edit")).getDialog();
        ((AlertDialog) properties).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(detail.getString(R.string.track_saved_unchanged_info), toasts().get(toasts().size() - 1));

        backToMain(main, detail);
        assertTrue(rows(main).contains(recording.getName()));
        // Back on the main screen, the list holds the recording and the main map shows its
        // marker's info window.
        assertEquals(recording.getName(), map(main).getInfoWindowMarker().getTitle());
    }

    @Test
    public void serviceWithoutLocationPermissionRecordsNothingAndEndsQuietly() {
        // Without the location permission, the service is created, started and destroyed, and no
        // recording track exists.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).destroy();
        assertNull(atContext().getTrackRecording());
    }

    @Test
    public void waypointsAndPhotosWhileRecordingGoOnTheRecordedTrack() throws Exception {
        // Registers MediaProvider under the authority media, so the photo step gets a file Uri
        // back from its call.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity main = startApp();
        DetailActivity detail = record(openDetail(main, "Rundweg Lichtenstein"));
        GoogleMap map = detail.getMap();
        fix(48.4094, 9.2581, 780, 1);

        // A waypoint named Quelle is added at the last fix and becomes the first annotation of the
        // recording's profile.
        shadowOf(detail).clickMenuItem(R.id.action_waypoint);
        named("Quelle");
        assertEquals("Quelle", profile(detail, 1).getAnnotationAt(0));
        // Tapping the waypoint's info window opens the name dialog again; Brunnen replaces Quelle,
        // and the neutral button then deletes it, leaving no waypoints.
        map.tapInfoWindow(marker(map, "Quelle"));
        named("Brunnen");
        assertNull(marker(map, "Quelle"));
        map.tapInfoWindow(marker(map, "Brunnen"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(marker(map, "Brunnen"));
        Track recording = atContext().getTrackRecording();
        assertTrue(recording.getWaypoints().isEmpty());

        // A photo named Gipfel lands in the recording's folder and becomes its first waypoint,
        // linked by file name; the last tab becomes the recording's photo tab.
        photo(detail, "Gipfel");
        assertTrue(new File(tracks(), recording.getName() + "/Gipfel.jpg").exists());
        assertEquals("Gipfel.jpg", recording.getWaypoints().get(0).link);
        assertEquals(detail.getString(R.string.detail_tabtitle_photo_recording), tabs(detail).get(tabs(detail).size() - 1));

        // A second Gipfel and a name with a slash are taken too; every waypoint link must name an
        // existing file, and the folder holds three files after three photos.
        photo(detail, "Gipfel");
        photo(detail, "Tal/Nord");
        for (Wpt wpt : recording.getWaypoints()) {
            assertTrue(wpt.link, new File(tracks(), recording.getName() + "/" + wpt.link).exists());
        }
        assertEquals(3, new File(tracks(), recording.getName()).list().length);
    }

    @Test
    public void recordingAnOwnTrackGoesOnInItsProfile() throws Exception {
        write(new File(tracks(), "Abendrunde.gpx"), OWN_GPX);
        MainActivity main = startApp();
        // Recording starts on the detail screen of the own track Abendrunde itself.
        DetailActivity detail = record(openRow(main, "Abendrunde"));
        fix(48.4094, 9.2581, 780, 1);
        shadowOf(detail).clickMenuItem(R.id.action_waypoint);
        named("Quelle");
        GoogleMap map = detail.getMap();
        map.tapInfoWindow(marker(map, "Quelle"));
        named("Brunnen");
        // The own track's two points plus the fix give 3 items in series 0, and the renamed
        // waypoint Brunnen is its first annotation.
        assertEquals(3, profile(detail, 0).getItemCount());
        assertEquals("Brunnen", profile(detail, 0).getAnnotationAt(0));
    }

    @Test
    public void routeAlertWarnsOffTheRouteAndSaysWhenSwitchedOff() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Together with the ring volume of 5 set above, every sound is given a media info of 1000
        // ms so the alert bell can play; the create listener keeps the player for the check.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] bell = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> bell[0] = player);
        MainActivity main = startApp();
        DetailActivity detail = record(openDetail(main, "Rundweg Lichtenstein"));
        // The alert menu item is visible while recording.
        assertTrue(detail.getMenu().findItem(R.id.action_alert).isVisible());

        shadowOf(detail).clickMenuItem(R.id.action_alert);
        idle();
        Dialog dialog = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("route_alert")).getDialog();
        ((EditText) dialog.findViewById(R.id.route_alert_input_distance)).setText("100");
        // Confirms an alert distance of 100 m entered in the dialog.
        dialog.findViewById(R.id.route_alert_ok).performClick();
        assertEquals(detail.getString(R.string.route_alert_on_info), toasts().get(toasts().size() - 1));

        // This fix sets off the alert: the device vibrates with the pattern below, the bell plays
        // and the toast names the 100 m distance.
        fix(48.4300, 9.2581, 780, 1);
        assertArrayEquals(new long[]{0, 500, 500, 500, 500, 500},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertTrue(bell[0].isPlaying());
        assertEquals(detail.getString(R.string.route_alert_alert_info, 100), toasts().get(toasts().size() - 1));

        // A second click switches the alert off.
        shadowOf(detail).clickMenuItem(R.id.action_alert);
        assertEquals(detail.getString(R.string.route_alert_off_info), toasts().get(toasts().size() - 1));

        // A third click opens the dialog again; after the activity is recreated, the restored
        // dialog's OK still switches the alert on.
        shadowOf(detail).clickMenuItem(R.id.action_alert);
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(detail), "controller");
        DetailActivity turned = (DetailActivity) controller.recreate().get();
        dialog = ((DialogFragment) turned.getFragmentManager().findFragmentByTag("route_alert")).getDialog();
        dialog.findViewById(R.id.route_alert_ok).performClick();
        assertEquals(detail.getString(R.string.route_alert_on_info), toasts().get(toasts().size() - 1));
    }
}
