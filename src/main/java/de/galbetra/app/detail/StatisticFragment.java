/*
 * Fills a two-column statistics table, one column for a followed track and one for the track being
 * recorded, from Track objects held by the host activity's ATContext. onCreateView inflates and
 * binds the views, hides both value columns, then reveals and fills each column for which
 * ATContext returns a track. As a TrackingListener the fragment then redraws the recording column
 * on each added track point and hides a column when its track is deleted. The layoutInitialized
 * flag is true only while a view exists, and it keeps the track point and delete callbacks from
 * touching views before onCreateView or after onDestroyView.
 */
package de.galbetra.app.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.tracking.TrackingListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * View current statistics.
 */
public class StatisticFragment extends Fragment implements TrackingListener {
    /**
     * Track last passed to showTrackFollowing, null until then; trackpointAdded and trackDeleted
     * compare incoming tracks against it with equals to decide which column to touch.
     */
    private Track trackFollowing;

    /**
     * True only between onCreateView and onDestroyView, the span in which the bound views below
     * can be used.
     */
    private boolean layoutInitialized = false;
    /**
     * Table whose column 1 holds the followed tour's values and column 2 the recording's; the two
     * show methods reveal these columns and onCreateView, trackpointAdded and trackDeleted
     * collapse them.
     */
    @BindView(R.id.stat_table)
    TableLayout layout;
    @BindView(R.id.stat_distance_value_tour)
    TextView distanceValueTour;
    @BindView(R.id.stat_distance_value_recording)
    TextView distanceValueRecording;
    @BindView(R.id.stat_date_value_tour)
    TextView dateValueTour;
    @BindView(R.id.stat_date_value_recording)
    TextView dateValueRecording;
    @BindView(R.id.stat_start_value_tour)
    TextView startValueTour;
    @BindView(R.id.stat_start_value_recording)
    TextView startValueRecording;
    @BindView(R.id.stat_stop_value_tour)
    TextView stopValueTour;
    @BindView(R.id.stat_stop_value_recording)
    TextView stopValueRecording;
    @BindView(R.id.stat_duration_value_tour)
    TextView durationValueTour;
    @BindView(R.id.stat_duration_value_recording)
    TextView durationValueRecording;
    @BindView(R.id.stat_speed_average_value_tour)
    TextView speedAverageValueTour;
    @BindView(R.id.stat_speed_average_value_recording)
    TextView speedAverageValueRecording;
    @BindView(R.id.stat_speed_max_value_tour)
    TextView speedMaxValueTour;
    @BindView(R.id.stat_speed_max_value_recording)
    TextView speedMaxValueRecording;
    @BindView(R.id.stat_duration_net_value_tour)
    TextView durationNetValueTour;
    @BindView(R.id.stat_duration_net_value_recording)
    TextView durationNetValueRecording;
    @BindView(R.id.stat_speed_average_net_value_tour)
    TextView speedAverageNetValueTour;
    @BindView(R.id.stat_speed_average_net_value_recording)
    TextView speedAverageNetValueRecording;
    @BindView(R.id.stat_altitude_value_tour)
    TextView altitudeValueTour;
    @BindView(R.id.stat_altitude_value_recording)
    TextView altitudeValueRecording;
    @BindView(R.id.stat_descent_value_tour)
    TextView descentValueTour;
    @BindView(R.id.stat_descent_value_recording)
    TextView descentValueRecording;
    @BindView(R.id.stat_lowest_value_tour)
    TextView lowestValueTour;
    @BindView(R.id.stat_lowest_value_recording)
    TextView lowestValueRecording;
    @BindView(R.id.stat_highest_value_tour)
    TextView highestValueTour;
    @BindView(R.id.stat_highest_value_recording)
    TextView highestValueRecording;

    /**
     * Get ATContext.
     *
     * @return ATContext instance
     */
    private ATContext getATContext() {
        // The host activity must be an GalbetraActivity and the fragment must be attached,
        // otherwise the cast or getActivity() fails.
        return ((GalbetraActivity) getActivity()).getATContext();
    }

    /**
     * Show statistic values of followed tour.
     *
     * @param trackFollowing
     *          Track which is followed
     */
    @SuppressLint("DefaultLocale")
    private void showTrackFollowing(Track trackFollowing) {
        // New formatters are built on each call and use the default locale and time zone.
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        this.trackFollowing = trackFollowing;
        // Reveals the tour column that onCreateView collapsed; the distance gets three decimals,
        // e.g. 12.3456 is shown as 12.346 in an English locale.
        layout.setColumnCollapsed(1, false);
        distanceValueTour.setText(String.format("%.3f", trackFollowing.getDistance()));

        // The placeholder is set first and is replaced only when the start date passes the check
        // below.
        dateValueTour.setText(R.string.statistic_label_not_available);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so this cutoff is 1 February 2000 at the current clock
        // time; a start date that is null or not after it leaves the placeholder in place.
        calendar.set(2000, 1, 1);
        if (trackFollowing.getStartDateTime() != null && trackFollowing.getStartDateTime().after(calendar.getTime())) {
            dateValueTour.setText(dateFormat.format(trackFollowing.getStartDateTime()));
        }

        startValueTour.setText(R.string.statistic_label_not_available);
        stopValueTour.setText(R.string.statistic_label_not_available);
        // A duration of zero or less puts the placeholder in the start, stop, duration and speed
        // cells; with a positive duration, start and stop still keep it when origin or finish is
        // null.
        if (trackFollowing.getDurationInMs() > 0) {
            if (trackFollowing.getOrigin() != null) {
                startValueTour.setText(timeFormat.format(new Date(trackFollowing.getOrigin().time)));
            }
            if (trackFollowing.getFinish() != null) {
                stopValueTour.setText(timeFormat.format(new Date(trackFollowing.getFinish().time)));
            }
            // toTime renders milliseconds as hh:mm:ss, and the speeds get one decimal each.
            durationValueTour.setText(toTime(trackFollowing.getDurationInMs()));
            speedAverageValueTour.setText(String.format("%.1f", trackFollowing.getSpeedAverage()));
            speedMaxValueTour.setText(String.format("%.1f", trackFollowing.getSpeedMax()));
            durationNetValueTour.setText(toTime(trackFollowing.getDurationNetInMs()));
            speedAverageNetValueTour.setText(String.format("%.1f", trackFollowing.getSpeedAverageNet()));
        } else {
            durationValueTour.setText(R.string.statistic_label_not_available);
            speedAverageValueTour.setText(R.string.statistic_label_not_available);
            speedMaxValueTour.setText(R.string.statistic_label_not_available);
            durationNetValueTour.setText(R.string.statistic_label_not_available);
            speedAverageNetValueTour.setText(R.string.statistic_label_not_available);
        }
        // The altitude cells are filled whatever the duration; %d requires the Track getters to
        // return integer types, because a floating value would make String.format throw
        // IllegalFormatConversionException.
        altitudeValueTour.setText(String.format("%d", trackFollowing.getAltitude()));
        descentValueTour.setText(String.format("%d", trackFollowing.getDescent()));
        lowestValueTour.setText(String.format("%d", trackFollowing.getLowestAltitude()));
        highestValueTour.setText(String.format("%d", trackFollowing.getHighestAltitude()));
    }

    /**
     * Show statistic values of current track.
     *
     * @param trackRecording
     *          Track which is recorded
     */
    private void showTrackRecording(Track trackRecording) {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        // Follows the same steps as showTrackFollowing, but for column 2, and the track is not
        // stored in a field.
        layout.setColumnCollapsed(2, false);
        distanceValueRecording.setText(String.format("%.3f", trackRecording.getDistance()));

        dateValueRecording.setText(R.string.statistic_label_not_available);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, 1, 1);
        if (trackRecording.getStartDateTime() != null && trackRecording.getStartDateTime().after(calendar.getTime())) {
            dateValueRecording.setText(dateFormat.format(trackRecording.getStartDateTime()));
        }

        // The start cell is filled here, before the duration check, so a recording whose duration
        // is still zero (for example one with a single point) already shows its start time.
        if (trackRecording.getOrigin() != null) {
            startValueRecording.setText(timeFormat.format(new Date(trackRecording.getOrigin().time)));
        } else {
            startValueRecording.setText(R.string.statistic_label_not_available);
        }
        stopValueRecording.setText(R.string.statistic_label_not_available);
        if (trackRecording.getDurationInMs() > 0) {
            if (trackRecording.getOrigin() != null) {
                startValueRecording.setText(timeFormat.format(new Date(trackRecording.getOrigin().time)));
            }
            if (trackRecording.getFinish() != null) {
                stopValueRecording.setText(timeFormat.format(new Date(trackRecording.getFinish().time)));
            }
            durationValueRecording.setText(toTime(trackRecording.getDurationInMs()));
            speedAverageValueRecording.setText(String.format("%.1f", trackRecording.getSpeedAverage()));
            speedMaxValueRecording.setText(String.format("%.1f", trackRecording.getSpeedMax()));
            durationNetValueRecording.setText(toTime(trackRecording.getDurationNetInMs()));
            speedAverageNetValueRecording.setText(String.format("%.1f", trackRecording.getSpeedAverageNet()));
        } else {
            durationValueRecording.setText(R.string.statistic_label_not_available);
            speedAverageValueRecording.setText(R.string.statistic_label_not_available);
            speedMaxValueRecording.setText(R.string.statistic_label_not_available);
            durationNetValueRecording.setText(R.string.statistic_label_not_available);
            speedAverageNetValueRecording.setText(R.string.statistic_label_not_available);
        }
        altitudeValueRecording.setText(String.format("%d", trackRecording.getAltitude()));
        descentValueRecording.setText(String.format("%d", trackRecording.getDescent()));
        lowestValueRecording.setText(String.format("%d", trackRecording.getLowestAltitude()));
        highestValueRecording.setText(String.format("%d", trackRecording.getHighestAltitude()));
    }

    /**
     * Provide hours, min and seconds as string
     *
     * @param duration
     *          Number of milliseconds to convert to time
     * @return Duration as string
     */
    @SuppressLint("DefaultLocale")
    private String toTime(long duration) {
        // Integer division and then modulo split the milliseconds: 3,723,000 ms is 3723 s, so 3723
        // % 60 = 3 s, 62 % 60 = 2 min and 1 h, printed as "01:02:03".
        long sec = (duration / 1000) % 60;
        long min = (duration / (1000 * 60)) % 60;
        // Hours wrap at 24 and no day part is printed, so 90,000,000 ms (25 h) is shown as
        // "01:00:00".
        long hr = (duration / (1000 * 60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind creates StatisticFragment_ViewBinding, which fills the @BindView
        // fields; it has to run before layout or any value view is used below.
        View view = inflater.inflate(R.layout.statistic_fragment, container, false);
        ButterKnife.bind(this, view);
        // From here on, trackpointAdded and trackDeleted may change the views.
        layoutInitialized = true;
        // Both columns are hidden first and each is revealed only if ATContext has the matching
        // track, so a column without a track never shows stale or empty cells.
        layout.setColumnCollapsed(1, true);
        layout.setColumnCollapsed(2, true);
        // getATContext casts the host to GalbetraActivity, so this runs only while the fragment is
        // attached to such an activity.
        Track trackFollowing = getATContext().getTrackFollowing();
        if (trackFollowing != null) {
            showTrackFollowing(trackFollowing);
        }
        Track trackRecording = getATContext().getTrackRecording();
        if (trackRecording != null) {
            showTrackRecording(trackRecording);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that later listener callbacks skip the views of the destroyed hierarchy.
        layoutInitialized = false;
    }

    /**
     * Stopping the recording changes nothing in the table, so the last values stay visible.
     */
    @Override
    public void recordingStopped(File file) {
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void trackpointAdded(Track track, TrackPoint trackPoint) {
        if (!layoutInitialized) {
            // this method might be called before view is created -> ignore in this case
            return;
        }

        // Any track passed here is drawn into the recording column; if it equals the followed
        // track, its tour column is collapsed so the same track is not shown twice, and the
        // isColumnCollapsed check skips a repeated collapse.
        if (track.equals(trackFollowing)  &&  !layout.isColumnCollapsed(1)) {
            layout.setColumnCollapsed(1, true);
        }
        showTrackRecording(track);
    }

    /**
     * Nothing is redrawn when recording continues; the next trackpointAdded call refreshes column
     * 2.
     */
    @Override
    public void continueTrackRecording(Track track) {
    }

    @Override
    public void trackDeleted(Track track) {
        if (!layoutInitialized) {
            // no view to change before onCreateView or after onDestroyView
            return;
        }
        // A deleted track equal to the followed one hides column 1, and any other deleted track
        // hides column 2, whether or not it was the recording; trackFollowing is not cleared, so
        // later comparisons still use it.
        if (track.equals(trackFollowing)) {
            layout.setColumnCollapsed(1, true);
        } else {
            layout.setColumnCollapsed(2, true);
        }
    }
}
