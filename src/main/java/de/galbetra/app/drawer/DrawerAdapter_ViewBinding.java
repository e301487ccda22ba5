/*
 * Binds DrawerAdapter.drawerText to the drawer_text TextView of a row view, and unbind clears it
 * again. A second unbind throws IllegalStateException because the first one nulls the target.
 */
package de.galbetra.app.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class DrawerAdapter_ViewBinding implements Unbinder {
  private DrawerAdapter target;

  @UiThread
  public DrawerAdapter_ViewBinding(DrawerAdapter target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or is not a TextView.
    target.drawerText = Utils.findRequiredViewAsType(source, R.id.drawer_text, "field 'drawerText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerText = null;
  }
}
