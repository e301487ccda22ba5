package de.galbetra.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.galbetra.app.Constants;

/**
 * Util-class to identify android version and installed services
 *
 */
public class AndroidUtils implements Constants{

	/**
	 * Only static helpers; the private constructor keeps the class from being instantiated.
	 */
	private AndroidUtils() {}

	/**
	 * Checks if google play service is available.
	 * Shows an error dialog to the user if it is not.
	 *
	 * @param activity
	 */
	public static void checkPlayServices(Activity activity) {

		// Ask for play services
		int check = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				activity.getBaseContext());
		// Any result other than SUCCESS gets the library's own resolution dialog; 66 is the
		// request code returned to the activity.
		if (check != ConnectionResult.SUCCESS) {
			GoogleApiAvailability.getInstance().getErrorDialog(activity, check,
					REQUEST_CODE_PLAY_SERVICES).show();
		}
	}

	/**
	 * Check if the sdk version is at least jelly bean
	 * @return true or false

	 */

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Check if the sdk version is at least kitkat
	 * @return true or false

	 */

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Check if google maps is installed on the device
	 * @param context
	 * @return true or false
	 */
	public static boolean isGoogleMapsInstalled(Context context) {
		try {
			// Throws NameNotFoundException when the package is absent; flags 0 request no extra
			// metadata.
			context.getPackageManager().getApplicationInfo(
					"com.google.android.apps.maps", 0);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}




}
