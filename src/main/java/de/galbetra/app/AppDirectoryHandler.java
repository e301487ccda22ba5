/*
 * Chooses app storage directories, preferring external storage while it is mounted and falling
 * back to the internal cache directory otherwise.
 */
package de.galbetra.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDirectoryHandler {

    public static File getCacheDirectory(Context context) {
        if (isExternalStorageWritable()) {
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    /**
     * When storage is mounted, returns the tracks folder, creating it if needed; otherwise
     * getCacheDirectory sees the same unmounted state and returns the internal cache.
     */
    public static File getTrackDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File rootPath = context.getExternalFilesDir(null);
            File trackPath = new File(rootPath, "tracks");
            if (!trackPath.exists()) {
                trackPath.mkdir();
            }
            return trackPath;
        }
        return getCacheDirectory(context);
    }

    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
