/*
 * Connects RouteAlertDialog to its layout. The constructor looks up the distance field, both
 * checkboxes and the OK button, and fails if any required view is missing. It also routes clicks
 * on OK and cancel through debouncing listeners to the dialog's ok and cancel methods, which
 * suppress rapid repeated clicks. unbind undoes all of this by clearing the fields and detaching
 * both listeners. It may be called only once: the target reference is cleared, and a second call
 * throws IllegalStateException.
 */
package de.galbetra.app.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class RouteAlertDialog_ViewBinding implements Unbinder {
    private RouteAlertDialog target;

    /**
     * The clicked views are kept so that unbind can detach their listeners.
     */
    private View okView;
    private View cancelView;

    @UiThread
    public RouteAlertDialog_ViewBinding(final RouteAlertDialog target, View source) {
        this.target = target;

        View view;
        target.soundCB = Utils.findRequiredViewAsType(source, R.id.route_alert_checkbox_sound, "field 'soundCB'", CheckBox.class);
        // One lookup provides both the okButton field and the view whose clicks call ok.
        view = Utils.findRequiredView(source, R.id.route_alert_ok, "field 'okButton' and method 'ok'");
        target.okButton = Utils.castView(view, R.id.route_alert_ok, "field 'okButton'", Button.class);
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
        target.vibrateCB = Utils.findRequiredViewAsType(source, R.id.route_alert_checkbox_vibrate, "field 'vibrateCB'", CheckBox.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.route_alert_input_distance, "field 'distance'", EditText.class);
        // The cancel view is used only for its click, so no field receives it.
        view = Utils.findRequiredView(source, R.id.route_alert_cancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RouteAlertDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.soundCB = null;
        target.okButton = null;
        target.vibrateCB = null;
        target.distance = null;

        okView.setOnClickListener(null);
        okView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
