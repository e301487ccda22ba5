package de.galbetra.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import de.galbetra.app.R;

/**
 * Shows what changed since the version the user saw last. The text comes from the string-array
 * R.array.changelog with entries "versionCode|text".
 */
public class ChangeLog {
    private static final String VERSION_KEY = "changelog_last_version";

    private final Context context;
    private final SharedPreferences prefs;
    private final int lastVersion;
    private int currentVersion;

    public ChangeLog(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.lastVersion = prefs.getInt(VERSION_KEY, 0);
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersion = 0;
        }
    }

    /** True if this version has not been seen yet (also after a new install). */
    public boolean firstRun() {
        return lastVersion != currentVersion;
    }

    /** The changes since the version seen last. */
    public AlertDialog getLogDialog() {
        return builder(R.string.changelog_title, lastVersion)
                .setNegativeButton(R.string.changelog_show_full, new ChangeLogShowFullListener(this))
                .create();
    }

    public AlertDialog getFullLogDialog() {
        return builder(R.string.changelog_full_title, 0).create();
    }

    private AlertDialog.Builder builder(int title, int sinceVersion) {
        StringBuilder text = new StringBuilder();
        for (String entry : context.getResources().getStringArray(R.array.changelog)) {
            int bar = entry.indexOf('|');
            if (Integer.parseInt(entry.substring(0, bar)) > sinceVersion) {
                text.append(text.length() > 0 ? "\n\n" : "").append(entry.substring(bar + 1));
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.changelog_ok_button, new ChangeLogOkListener(this));
    }

    /** OK: the current version counts as seen. */
    void markCurrentVersionSeen(DialogInterface dialog, int which) {
        prefs.edit().putInt(VERSION_KEY, currentVersion).apply();
    }

    /** Shows the full change log. */
    void showFullLog(DialogInterface dialog, int which) {
        getFullLogDialog().show();
    }
}
