/*
 * Fills DetailActivity's view fields and icon drawables from a root view, by default the window's
 * decor view. Each of the four views must exist with the expected type, or the constructor fails.
 * The four drawables are loaded through the root view's context. unbind clears only the view
 * fields, and a second call throws because the stored target is already null.
 */
package de.galbetra.app.detail;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    // The decor view is the window's top view, so any view in the activity layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.detailPager, "field 'viewPager'", ViewPager.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.drawerList = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'drawerList'", ListView.class);
    // Drawables come from the context of the root view, so they follow its theme and resources.
    Context context = source.getContext();
    target.recordIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_record);
    target.favoriteIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_star);
    target.recordStopIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_stop);
    target.favoriteIconYellow = ContextCompat.getDrawable(context, R.drawable.ic_action_star_yellow);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The drawables are left set, so the activity can keep using them after unbind.
    DetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.drawerLayout = null;
    target.progressBar = null;
    target.drawerList = null;
  }
}
