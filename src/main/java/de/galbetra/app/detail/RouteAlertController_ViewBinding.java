/*
 * Fills the controller's two menu icons from the app's drawable resources. The View-based
 * constructor just forwards the view's context. Only drawables are assigned and no listeners are
 * set, so unbind has nothing to release.
 */
package de.galbetra.app.detail;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import de.galbetra.app.R;

public class RouteAlertController_ViewBinding implements Unbinder {

    @Deprecated
    @UiThread
    public RouteAlertController_ViewBinding(RouteAlertController target, View source) {
        this(target, source.getContext());
    }

    @UiThread
    public RouteAlertController_ViewBinding(RouteAlertController target, Context context) {
        target.alertOnIcon = ContextCompat.getDrawable(context, R.drawable.ic_notifications_active_white_48dp);
        target.alertOffIcon = ContextCompat.getDrawable(context, R.drawable.ic_notifications_off_white_48dp);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
