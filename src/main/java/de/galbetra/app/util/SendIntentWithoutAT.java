package de.galbetra.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class to open a URL in other apps than this one.
 *
 */
public class SendIntentWithoutAT {

	/**
	 * Start a view intent, offering all apps that can handle it except this app.
	 *
	 * @param activityName
	 *            Title of the chooser
	 * @param urlPath
	 *            URL path of the intent
	 * @param context
	 *            Base context
	 */
	public static void sendIntent(String activityName, String urlPath, Context context) {
		Uri uri = Uri.parse(urlPath);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Flags 0 list every matching activity, not only those marked default.
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
		List<Intent> targetIntents = new ArrayList<>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			String packageName = resolveInfo.activityInfo.packageName;
			// Skips this app's own package so the URL never reopens here.
			if (!"de.galbetra.app".equals(packageName)) {
				// Each intent is pinned to one package, so the chooser offers exactly these apps.
				Intent targeted = new Intent(Intent.ACTION_VIEW, uri);
				targeted.setPackage(packageName);
				targetIntents.add(targeted);
			}
		}
		// With no other handler installed, returns silently without starting anything.
		if (targetIntents.isEmpty()) {
			return;
		}
		Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), activityName); // first target is the chooser's main intent, the rest are offered as initial intents
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[targetIntents.size()]));
		context.startActivity(chooserIntent);
	}
}
