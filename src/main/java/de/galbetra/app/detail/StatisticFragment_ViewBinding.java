/*
 * Connects StatisticFragment's @BindView fields to the views of an inflated layout and later
 * releases them. The constructor is reached through ButterKnife.bind in onCreateView; for each
 * view id it looks the view up in the source hierarchy, checks its type and stores it in the
 * matching package-private field of the fragment. unbind sets every one of those fields back to
 * null and works once, because a second call throws. Each @BindView field of the fragment has
 * exactly one assignment in the constructor and one clearing in unbind.
 */
package de.galbetra.app.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class StatisticFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private StatisticFragment target;

  /**
   * Each findRequiredViewAsType call throws IllegalStateException, with the quoted field
   * description in its message, when the id is absent from source or the view is not of the
   * requested class, so the statistic_fragment layout must contain every id with the right type.
   * The lookups are independent of each other, so their order has no effect.
   */
  @UiThread
  public StatisticFragment_ViewBinding(StatisticFragment target, View source) {
    this.target = target;

    target.altitudeValueTour = Utils.findRequiredViewAsType(source, R.id.stat_altitude_value_tour, "field 'altitudeValueTour'", TextView.class);
    target.highestValueTour = Utils.findRequiredViewAsType(source, R.id.stat_highest_value_tour, "field 'highestValueTour'", TextView.class);
    target.startValueTour = Utils.findRequiredViewAsType(source, R.id.stat_start_value_tour, "field 'startValueTour'", TextView.class);
    target.stopValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_stop_value_recording, "field 'stopValueRecording'", TextView.class);
    target.speedMaxValueTour = Utils.findRequiredViewAsType(source, R.id.stat_speed_max_value_tour, "field 'speedMaxValueTour'", TextView.class);
    target.highestValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_highest_value_recording, "field 'highestValueRecording'", TextView.class);
    target.dateValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_date_value_recording, "field 'dateValueRecording'", TextView.class);
    target.speedMaxValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_speed_max_value_recording, "field 'speedMaxValueRecording'", TextView.class);
    target.distanceValueTour = Utils.findRequiredViewAsType(source, R.id.stat_distance_value_tour, "field 'distanceValueTour'", TextView.class);
    target.lowestValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_lowest_value_recording, "field 'lowestValueRecording'", TextView.class);
    target.speedAverageNetValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_speed_average_net_value_recording, "field 'speedAverageNetValueRecording'", TextView.class);
    target.stopValueTour = Utils.findRequiredViewAsType(source, R.id.stat_stop_value_tour, "field 'stopValueTour'", TextView.class);
    target.startValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_start_value_recording, "field 'startValueRecording'", TextView.class);
    target.durationValueTour = Utils.findRequiredViewAsType(source, R.id.stat_duration_value_tour, "field 'durationValueTour'", TextView.class);
    target.dateValueTour = Utils.findRequiredViewAsType(source, R.id.stat_date_value_tour, "field 'dateValueTour'", TextView.class);
    target.descentValueTour = Utils.findRequiredViewAsType(source, R.id.stat_descent_value_tour, "field 'descentValueTour'", TextView.class);
    target.speedAverageNetValueTour = Utils.findRequiredViewAsType(source, R.id.stat_speed_average_net_value_tour, "field 'speedAverageNetValueTour'", TextView.class);
    target.distanceValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_distance_value_recording, "field 'distanceValueRecording'", TextView.class);
    // The table is looked up like the text views, and StatisticFragment collapses and reveals its
    // value columns through this reference.
    target.layout = Utils.findRequiredViewAsType(source, R.id.stat_table, "field 'layout'", TableLayout.class);
    target.durationNetValueTour = Utils.findRequiredViewAsType(source, R.id.stat_duration_net_value_tour, "field 'durationNetValueTour'", TextView.class);
    target.durationNetValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_duration_net_value_recording, "field 'durationNetValueRecording'", TextView.class);
    target.descentValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_descent_value_recording, "field 'descentValueRecording'", TextView.class);
    target.speedAverageValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_speed_average_value_recording, "field 'speedAverageValueRecording'", TextView.class);
    target.altitudeValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_altitude_value_recording, "field 'altitudeValueRecording'", TextView.class);
    target.speedAverageValueTour = Utils.findRequiredViewAsType(source, R.id.stat_speed_average_value_tour, "field 'speedAverageValueTour'", TextView.class);
    target.lowestValueTour = Utils.findRequiredViewAsType(source, R.id.stat_lowest_value_tour, "field 'lowestValueTour'", TextView.class);
    target.durationValueRecording = Utils.findRequiredViewAsType(source, R.id.stat_duration_value_recording, "field 'durationValueRecording'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatisticFragment target = this.target;
    // The target is copied to a local and the field is cleared before the nulling, so a second
    // call finds null and throws instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment holds no references to the views, and fragment code
    // that reads these fields gets null.
    target.altitudeValueTour = null;
    target.highestValueTour = null;
    target.startValueTour = null;
    target.stopValueRecording = null;
    target.speedMaxValueTour = null;
    target.highestValueRecording = null;
    target.dateValueRecording = null;
    target.speedMaxValueRecording = null;
    target.distanceValueTour = null;
    target.lowestValueRecording = null;
    target.speedAverageNetValueRecording = null;
    target.stopValueTour = null;
    target.startValueRecording = null;
    target.durationValueTour = null;
    target.dateValueTour = null;
    target.descentValueTour = null;
    target.speedAverageNetValueTour = null;
    target.distanceValueRecording = null;
    target.layout = null;
    target.durationNetValueTour = null;
    target.durationNetValueRecording = null;
    target.descentValueRecording = null;
    target.speedAverageValueRecording = null;
    target.altitudeValueRecording = null;
    target.speedAverageValueTour = null;
    target.lowestValueTour = null;
    target.durationValueRecording = null;
  }
}
