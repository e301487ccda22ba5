package de.galbetra.app.settings;

import android.content.Intent;
import android.os.Bundle;

import de.galbetra.app.GalbetraActivity;

/**
 * Hosts the {@link SettingsFragment} and reports on leaving what has to be reloaded.
 */
public class SettingsActivity extends GalbetraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public void finish() {
        // Always RESULT_OK: the callers also apply changes that have no flag, such as the
        // Kernzone switch.
        SettingsFragment settings = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        setResult(RESULT_OK, new Intent()
                .putExtra(SETTING_INTENT_RELOAD_TRACK_DB, settings.isReloadTrackDb())
                .putExtra(SETTING_INTENT_REFRESH_POIS, settings.isRefreshPois()));
        super.finish();
    }
}
