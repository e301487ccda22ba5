/*
 * Checks ChangeLog under Robolectric for a fresh install and for an update from stored version 43.
 * Each test reads the dialog's message text, clicks a button and idles the main looper so that
 * posted work runs before the next check.
 */
package de.galbetra.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeLogTest {

    private static final String V43 = "Fehlerbehebungen und kleinere Verbesserungen";
    private static final String V44 = "Neue Version 4.4: Routenalarm und Offline-Karten";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows the dialog before looking up the message view, because the dialog builds that view
     * when show creates it.
     */
    private static String shown(AlertDialog dialog) {
        dialog.show();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newInstallShowsAllUntilOkMarksTheVersionSeen() {
        ChangeLog log = new ChangeLog(activity);
        assertTrue(log.firstRun());
        AlertDialog dialog = log.getLogDialog();
        // With no version stored, both entries are expected, oldest first, separated by a blank
        // line.
        assertEquals(V43 + "\n\n" + V44, shown(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new ChangeLog reads the stored version again, so false here means the OK click saved
        // the version as seen.
        assertFalse(new ChangeLog(activity).firstRun());
    }

    @Test
    public void updateShowsOnlyNewerEntriesAndTheFullLogOnRequest() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("changelog_last_version", 43).commit();
        ChangeLog log = new ChangeLog(activity);
        assertTrue(log.firstRun());
        AlertDialog dialog = log.getLogDialog();
        assertEquals(V44, shown(dialog));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The negative button is expected to open a second dialog with the full log, which is read
        // back as the latest dialog.
        assertEquals(V43 + "\n\n" + V44, shown((AlertDialog) ShadowAlertDialog.getLatestDialog()));
    }
}
