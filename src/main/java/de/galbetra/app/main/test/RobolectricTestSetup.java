/*
 * Sets the Android SDK level that Robolectric tests run against.
 */
package de.galbetra.app.main.test;

import android.os.Build;

public interface RobolectricTestSetup {
    int SDK_VERSION = Build.VERSION_CODES.VANILLA_ICE_CREAM;
}
