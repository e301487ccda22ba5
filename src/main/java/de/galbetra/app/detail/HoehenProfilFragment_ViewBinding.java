/*
 * Connects HoehenProfilFragment's layout field to the LinearLayout with id R.id.chart, which holds
 * the chart view. unbind sets the field back to null, and a second call throws because the target
 * is already cleared.
 */
package de.galbetra.app.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class HoehenProfilFragment_ViewBinding implements Unbinder {
  private HoehenProfilFragment target;

  @UiThread
  public HoehenProfilFragment_ViewBinding(HoehenProfilFragment target, View source) {
    this.target = target;

    // Fails with an exception if the view is missing or is not a LinearLayout.
    target.layout = Utils.findRequiredViewAsType(source, R.id.chart, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HoehenProfilFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
