/*
 * Connects MainActivity's annotated fields to its layout. The constructor looks up eleven views by
 * id under a root view, and each lookup fails with an exception naming the field if the view is
 * missing or has the wrong type. It then loads eighteen drawables through the root view's context.
 * The one-argument constructor uses the activity window's decor view as that root, so lookups
 * search the whole activity layout. unbind clears only the view fields and disconnects the
 * binding, and a second call throws.
 */
package de.galbetra.app.main;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Delegates with the decor view, which is the top of the activity's view hierarchy, so every
    // id in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The quoted description appears in the exception message when the lookup fails, which
    // identifies the field that could not be bound.
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RelativeLayout.class);
    target.backTrackButton = Utils.findRequiredViewAsType(source, R.id.backTrack, "field 'backTrackButton'", ImageButton.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.map_source, "field 'copyright'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", RelativeLayout.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.progressMap = Utils.findRequiredViewAsType(source, R.id.progressMap, "field 'progressMap'", ProgressBar.class);
    target.forwardTrackButton = Utils.findRequiredViewAsType(source, R.id.forwardTrack, "field 'forwardTrackButton'", ImageButton.class);
    target.progressList = Utils.findRequiredViewAsType(source, R.id.progressList, "field 'progressList'", ProgressBar.class);
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.emptyListView, "field 'emptyListView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);

    // Drawables are resolved through the source view's context, and ContextCompat handles platform
    // differences in drawable loading.
    Context context = source.getContext();
    target.favoriteIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_star);
    target.recordIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_record);
    target.favoriteIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_star_gray);
    target.sortIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_sort_by_size);
    target.recordIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_record_gray);
    target.viewAsListIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_view_as_list);
    target.searchIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_search);
    target.viewAsMapIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_map_gray);
    target.forwardTrackIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_next_item);
    target.favoriteIconYellow = ContextCompat.getDrawable(context, R.drawable.ic_action_star_yellow);
    target.backTrackIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_previous_item);
    target.backTrackIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_previous_item_gray);
    target.forwardTrackIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_next_item_gray);
    target.searchIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_search_gray);
    target.viewAsListIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_view_as_list_gray);
    target.searchIconYellow = ContextCompat.getDrawable(context, R.drawable.ic_action_search_yellow);
    target.sortIconGray = ContextCompat.getDrawable(context, R.drawable.ic_action_sort_by_size_gray);
    target.viewAsMapIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_map);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a double unbind. The first call nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are reset. The drawable fields keep their references after unbinding.
    target.viewFlipper = null;
    target.listView = null;
    target.backTrackButton = null;
    target.copyright = null;
    target.mapView = null;
    target.list = null;
    target.progressMap = null;
    target.forwardTrackButton = null;
    target.progressList = null;
    target.emptyListView = null;
    target.progressBar = null;
  }
}
