/*
 * Binds the search fragment's filter widgets to its fields and releases them again. The
 * constructor looks up each widget by its layout id in the given root view and stores it on the
 * fragment. unbind() later nulls those same fields. It must run after construction and only once,
 * because a second call finds the target cleared and throws.
 */
package de.galbetra.app.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class SearchActivityFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null by unbind(), and unbind() uses that
   * null as its "already unbound" marker.
   */
  private SearchActivityFragment target;

  /**
   * Each lookup must find a view with the id, and it must be of the stated widget type. Otherwise
   * ButterKnife throws, and the quoted field name in the message shows which binding failed. The
   * lookups run in no meaningful order. Each one only assigns its field.
   */
  @UiThread
  public SearchActivityFragment_ViewBinding(SearchActivityFragment target, View source) {
    this.target = target;

    target.ownCheckBox = Utils.findRequiredViewAsType(source, R.id.ownOnly, "field 'ownCheckBox'", CheckBox.class);
    target.distanceMinValue = Utils.findRequiredViewAsType(source, R.id.distanceMinValue, "field 'distanceMinValue'", SeekBar.class);
    target.altitudeMinValue = Utils.findRequiredViewAsType(source, R.id.altitudeMinValue, "field 'altitudeMinValue'", SeekBar.class);
    target.durationMinText = Utils.findRequiredViewAsType(source, R.id.durationMinText, "field 'durationMinText'", TextView.class);
    target.distanceMinText = Utils.findRequiredViewAsType(source, R.id.distanceMinText, "field 'distanceMinText'", TextView.class);
    target.activitySpinner = Utils.findRequiredViewAsType(source, R.id.activity, "field 'activitySpinner'", Spinner.class);
    target.distanceMaxText = Utils.findRequiredViewAsType(source, R.id.distanceMaxText, "field 'distanceMaxText'", TextView.class);
    target.durationMaxText = Utils.findRequiredViewAsType(source, R.id.durationMaxText, "field 'durationMaxText'", TextView.class);
    target.distanceMaxValue = Utils.findRequiredViewAsType(source, R.id.distanceMaxValue, "field 'distanceMaxValue'", SeekBar.class);
    target.durationMinValue = Utils.findRequiredViewAsType(source, R.id.durationMinValue, "field 'durationMinValue'", SeekBar.class);
    target.newCheckBox = Utils.findRequiredViewAsType(source, R.id.newOnly, "field 'newCheckBox'", CheckBox.class);
    target.altitudeMaxText = Utils.findRequiredViewAsType(source, R.id.altitudeMaxText, "field 'altitudeMaxText'", TextView.class);
    target.durationMaxValue = Utils.findRequiredViewAsType(source, R.id.durationMaxValue, "field 'durationMaxValue'", SeekBar.class);
    target.keywords = Utils.findRequiredViewAsType(source, R.id.keywords, "field 'keywords'", MultiAutoCompleteTextView.class);
    target.altitudeMaxValue = Utils.findRequiredViewAsType(source, R.id.altitudeMaxValue, "field 'altitudeMaxValue'", SeekBar.class);
    target.favCheckBox = Utils.findRequiredViewAsType(source, R.id.favouritesOnly, "field 'favCheckBox'", CheckBox.class);
    target.altitudeMinText = Utils.findRequiredViewAsType(source, R.id.altitudeMinText, "field 'altitudeMinText'", TextView.class);
  }

  /**
   * Clears the target before the fields, so a repeated call fails fast at the null check instead
   * of nulling twice. Setting every bound field to null stops the fragment from keeping references
   * to the old view hierarchy. Subclasses overriding this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchActivityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ownCheckBox = null;
    target.distanceMinValue = null;
    target.altitudeMinValue = null;
    target.durationMinText = null;
    target.distanceMinText = null;
    target.activitySpinner = null;
    target.distanceMaxText = null;
    target.durationMaxText = null;
    target.distanceMaxValue = null;
    target.durationMinValue = null;
    target.newCheckBox = null;
    target.altitudeMaxText = null;
    target.durationMaxValue = null;
    target.keywords = null;
    target.altitudeMaxValue = null;
    target.favCheckBox = null;
    target.altitudeMinText = null;
  }
}
