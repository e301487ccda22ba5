/*
 * Offers static helpers to check and request the fine-location and external-storage-write runtime
 * permissions. A request does nothing if the permission is already granted. If the system says a
 * rationale should be shown, a long toast with an explanation is shown instead of the system
 * dialog. Otherwise the system dialog is requested with code 77 for location or 78 for storage,
 * and the activity's result callback matches these codes. Only the location code is public, so
 * only that result can be matched from outside.
 */
package de.galbetra.app.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import de.galbetra.app.R;

public class Permission {

    public static final int REQUEST_PERMISSION_LOCATION = 77;
    private static final int REQUEST_PERMISSION_STORAGE = 78;

    private static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity context) {
        if (!hasLocationPermission(context)) {
            // When the rationale flag is set, the user is not prompted again on this call. They
            // only see the explanation toast.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDenied(context);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_LOCATION);
            }
        }
    }

    public static void requestStoragePermission(Activity context) {
        if (!hasStoragePermission(context)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDenied(context);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_STORAGE);
            }
        }
    }

    public static void showLocationPermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.permission_location_explanation, Toast.LENGTH_LONG).show();
    }

    private static void showStoragePermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.permission_storage_explanation, Toast.LENGTH_LONG).show();
    }
}
