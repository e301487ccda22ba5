/*
 * Dialog in which the user sets the alert radius, vibration and sound. init must supply the
 * controller and starting values before the dialog is shown, because onCreateDialog reads those
 * fields to fill the form. Every edit of the text or the checkboxes re-runs checkOkButtonEnabled.
 * OK parses the form and passes the result to controller.setRouteAlertOn, which switches the alert
 * on and saves the settings.
 */
package de.galbetra.app.detail;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.galbetra.app.R;

public class RouteAlertDialog extends DialogFragment implements TextWatcher, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.route_alert_input_distance)   EditText      distance;
    @BindView(R.id.route_alert_checkbox_vibrate) CheckBox      vibrateCB;
    @BindView(R.id.route_alert_checkbox_sound)   CheckBox      soundCB;
    @BindView(R.id.route_alert_ok)               Button        okButton;
    private RouteAlertController controller;
    private long                 distanceToRouteInM;
    private boolean              useVibrator;
    private boolean              hasVibrator;
    private boolean              useSound;

    /**
     * OK is enabled only when at least one alert method is checked and the text parses as a long.
     * For example, "" or "abc" disables it, and so does a number too large for a long. "75" with
     * sound checked enables it.
     */
    private void checkOkButtonEnabled() {
        boolean formIsComplete = true;

        // Check if one alert method (sound or vibration) is enabled.
        if (!vibrateCB.isChecked() && !soundCB.isChecked()) {
            formIsComplete = false;
        }

        // Check if the user has entered a valid number for the distance.
        try {
            Long.valueOf(distance.getText().toString());
        } catch (NumberFormatException e) {
            formIsComplete = false;
        }

        okButton.setEnabled(formIsComplete);
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkOkButtonEnabled();
    }

    @Override
    public void beforeTextChanged(CharSequence s,
                                  int start,
                                  int count,
                                  int after) {
    }

    @OnClick(R.id.route_alert_cancel)
    public void cancel() {
        getDialog().dismiss();
    }

    /**
     * Returns this so that creation and initialisation can be chained before show.
     */
    RouteAlertDialog init(RouteAlertController controller,
                          long distanceToRouteInM,
                          boolean useVibrator,
                          boolean hasVibrator,
                          boolean useSound) {
        this.controller = controller;
        this.distanceToRouteInM = distanceToRouteInM;
        this.useVibrator = useVibrator;
        this.hasVibrator = hasVibrator;
        this.useSound = useSound;
        return this;
    }

    @OnClick(R.id.route_alert_ok)
    public void ok() {
        // This parse cannot fail here, because the button is only enabled after the same parse has
        // succeeded.
        distanceToRouteInM = Long.valueOf(distance.getText().toString());
        useVibrator = vibrateCB.isChecked();
        useSound = soundCB.isChecked();
        controller.setRouteAlertOn(distanceToRouteInM, useVibrator, useSound);
        getDialog().dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkOkButtonEnabled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before setContentView, otherwise Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_route_alert);
        // Binding happens after the content is set, so the views it looks up exist.
        ButterKnife.bind(this, dialog);

        String distanceString = Long.toString(distanceToRouteInM);
        distance.setText(distanceString);
        // Puts the cursor after the prefilled number.
        distance.setSelection(distanceString.length());
        distance.addTextChangedListener(this);

        // Without a vibrator the checkbox is hidden but still takes up layout space. It is forced
        // unchecked, so sound then becomes the only way to satisfy the one-method rule.
        if (!hasVibrator) {
            vibrateCB.setVisibility(View.INVISIBLE);
            vibrateCB.setChecked(false);
        } else {
            vibrateCB.setChecked(useVibrator);
        }

        vibrateCB.setOnCheckedChangeListener(this);
        soundCB.setChecked(useSound);
        soundCB.setOnCheckedChangeListener(this);

        // The listeners were attached after the initial values were filled in, so the button state
        // is computed here once.
        checkOkButtonEnabled();

        return dialog;
    }

    @Override
    public void onTextChanged(CharSequence s,
                              int start,
                              int before,
                              int count) {
    }
}
