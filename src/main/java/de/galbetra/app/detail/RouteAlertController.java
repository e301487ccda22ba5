/*
 * Raises an alarm when the current position strays from the route being followed. Each new
 * trackpoint reaches trackpointAdded, which checks at most once per TIME_BETWEEN_CHECKS whether
 * the point lies within distanceToRouteInM of some route point. The search works outward from the
 * last matched route point. If nothing matches, it vibrates, plays the notification sound and
 * shows a toast, up to three times in a row. The alert is switched on only through
 * RouteAlertDialog, whose OK calls setRouteAlertOn. That call stores the settings in
 * SharedPreferences, and the constructor reads them back on the next start.
 */
package de.galbetra.app.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.ButterKnife;

import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.tracking.TrackingListener;

import java.io.File;
import java.util.List;

class RouteAlertController implements TrackingListener, Constants {

    /**
     * Minimum gap between two route checks, in milliseconds (20 seconds).
     */
    private static final long TIME_BETWEEN_CHECKS = 20000;
    private final DetailActivity activity;
    private final Vibrator vibrator;
    private final Ringtone ringtone;
    /**
     * Alert radius in metres; it falls back to 50 when nothing has been saved yet.
     */
    private long distanceToRouteInM;
    private boolean useVibration, useSound;
    private boolean isAlertOn = false;

    // Trackpoints are not checked on every update, only every TIME_BETWEEN_CHECKS milliseconds.
    private long lastCheckTime = 0;

    /**
     * Number of alerts given since the last on-route match; it stops further alerts at 3 and is
     * reset by isOnTrack.
     */
    private int alertCount = 0;
    /**
     * Route point most recently found within range; the next search starts at its index.
     */
    private TrackPoint lastTrackPoint;

    /**
     * These must not be private, because the binding class assigns them directly when
     * ButterKnife.bind runs in the constructor.
     */
    @BindDrawable(R.drawable.ic_notifications_active_white_48dp) Drawable alertOnIcon;
    @BindDrawable(R.drawable.ic_notifications_off_white_48dp)    Drawable alertOffIcon;

    RouteAlertController(DetailActivity activity) {
        this.activity = activity;
        ButterKnife.bind(this, activity);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        ringtone = RingtoneManager.getRingtone(activity,
                                               RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences(ROUTE_ALERT, Context.MODE_PRIVATE);
        distanceToRouteInM = sharedPreferences.getLong(ROUTE_ALERT_DISTANCE, 50);
        useVibration = sharedPreferences.getBoolean(ROUTE_ALERT_USE_VIBRATION, true);
        useSound = sharedPreferences.getBoolean(ROUTE_ALERT_USE_SOUND, true);
    }

    @Override
    public void continueTrackRecording(Track track) {
    }

    @Override
    public void recordingStopped(File trackFile) {
    }

    @Override
    public void trackDeleted(Track track) {
    }

    @Override
    public void trackpointAdded(Track track, TrackPoint currentPoint) {
        long currentTime = System.currentTimeMillis();

        // A check runs only when more than 20000 ms have passed. lastCheckTime starts at 0, so the
        // first update after switching on is checked at once.
        if (!isAlertOn || (currentTime - lastCheckTime) <= TIME_BETWEEN_CHECKS) {
            return;
        }

        lastCheckTime = currentTime;

        List<TrackPoint> trackPoints = activity.getATContext().getTrackFollowing().getTrackpoints();
        // With no earlier match, the search starts at the first route point.
        int lastTrackPointIndex = 0;

        if (lastTrackPoint != null) {
            lastTrackPointIndex = trackPoints.indexOf(lastTrackPoint);
        }

        // Check if we still are near the last known position on track.
        if (isOnTrack(trackPoints.get(lastTrackPointIndex), currentPoint)) {
            return;
        }

        // Check if we are near any other trackpoint on the route.
        int trackpointsSize = trackPoints.size();

        // Indices are probed alternately after and before the start, so near points come first.
        // For example, with start 5 and 8 points the order is 6, 4, 7, 3, then 2, 1, 0.
        // Out-of-range indices are skipped. delta runs to size-1, so every point is reached, and
        // the loop stops at the first match.
        for (int delta = 1; delta < trackpointsSize; delta++) {
            int indexAfterLastPosition = lastTrackPointIndex + delta;

            // If we are still in range of the trackpoints
            // also check those.
            if (indexAfterLastPosition < trackpointsSize &&
                    isOnTrack(trackPoints.get(indexAfterLastPosition), currentPoint)) {
                return;
            }

            int indexBeforeLastPosition = lastTrackPointIndex - delta;

            if (indexBeforeLastPosition >= 0 && isOnTrack(trackPoints.get(indexBeforeLastPosition), currentPoint)) {
                return;
            }
        }

        // Only do some alerting if the limit has not been reached.
        if (alertCount < 3) {
            ++alertCount;

            if (useVibration) {
                // Vibrate three times for 500 milliseconds with pauses of 500 milliseconds.
                long pattern[] = {0, 500, 500, 500, 500, 500};
                // Do not repeat the pattern.
                vibrator.vibrate(pattern, -1);
            }

            if (useSound) {
                ringtone.play();
            }

            // The configured distance is formatted into the message so the user sees the radius
            // that was exceeded.
            Toast.makeText(activity, activity.getString(R.string.route_alert_alert_info, distanceToRouteInM),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns {@code true} if trackPoint is within ({@link
     * RouteAlertController#distanceToRouteInM}) of referencePoint, false otherwise.
     */
    private boolean isOnTrack(TrackPoint referencePoint, TrackPoint trackPoint) {
        // The result of distance() is multiplied by 1000 before it is compared with the metre
        // threshold. For example, 0.04 becomes 40, which is within a 50 m radius. A match also
        // moves the search origin and re-arms the alert count.
        if (referencePoint.distance(trackPoint) * 1000 <= distanceToRouteInM) {
            lastTrackPoint = referencePoint;
            alertCount = 0;
            return true;
        }

        return false;
    }

    /**
     * Called from the dialog's OK. It turns the alert on and adopts the new settings. apply()
     * writes the preferences asynchronously, so the constructor's defaults are replaced from then
     * on.
     */
    void setRouteAlertOn(long distanceToRouteInM, boolean useVibration, boolean useSound) {
        // Change icon and send info toast.
        setRouteAlertOn(true);

        this.distanceToRouteInM = distanceToRouteInM;
        this.useVibration = useVibration;
        this.useSound = useSound;

        SharedPreferences.Editor preferencesEditor =
                activity.getSharedPreferences(ROUTE_ALERT, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(ROUTE_ALERT_DISTANCE, distanceToRouteInM);
        preferencesEditor.putBoolean(ROUTE_ALERT_USE_VIBRATION, useVibration);
        preferencesEditor.putBoolean(ROUTE_ALERT_USE_SOUND, useSound);
        preferencesEditor.apply();
    }

    private void setRouteAlertOn(boolean enabled) {
        MenuItem routeAlertMenuItem = activity.getMenu().findItem(R.id.action_alert);

        isAlertOn = enabled;

        // The menu icon is set to the drawable of the opposite state: alertOffIcon while the alert
        // is on.
        if (isAlertOn) {
            routeAlertMenuItem.setIcon(alertOffIcon);
            Toast.makeText(activity, R.string.route_alert_on_info, Toast.LENGTH_LONG).show();
        } else {
            routeAlertMenuItem.setIcon(alertOnIcon);
            Toast.makeText(activity, R.string.route_alert_off_info, Toast.LENGTH_LONG).show();
        }
    }

    void setRouteAlertVisible(boolean visible) {
        MenuItem routeAlertMenuItem = activity.getMenu().findItem(R.id.action_alert);
        // The item is shown only if it is requested and a route is being followed.
        routeAlertMenuItem.setVisible(visible && activity.getATContext().getTrackFollowing() != null);
    }

    /**
     * Hands this controller and its settings to a dialog that the system recreated without init.
     */
    void restoreDialog(RouteAlertDialog alertDialog) {
        alertDialog.init(this, distanceToRouteInM, useVibration, vibrator.hasVibrator(), useSound);
    }

    /**
     * Switching off takes effect immediately. Switching on only opens the dialog, and isAlertOn
     * stays false unless its OK button is pressed. hasVibrator is passed along so the dialog can
     * hide the vibration option.
     */
    void switchRouteAlert() {
        if (isAlertOn) {
            setRouteAlertOn(false);
        } else {
            RouteAlertDialog alertDialog =
                    new RouteAlertDialog().init(this, distanceToRouteInM, useVibration, vibrator.hasVibrator(),
                                                useSound);
            alertDialog.show(activity.getFragmentManager(), "route_alert");
        }
    }
}
