package de.galbetra.app.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class TrackingFragment_ViewBinding implements Unbinder {
  private TrackingFragment target;

  @UiThread
  public TrackingFragment_ViewBinding(TrackingFragment target, View source) {
    this.target = target;

    target.copyright = Utils.findRequiredViewAsType(source, R.id.map_source, "field 'copyright'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.copyright = null;
  }
}
