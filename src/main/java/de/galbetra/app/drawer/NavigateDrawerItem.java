/*
 * Drawer entry that offers navigation to the origin of the leading detail track. It builds a
 * google.navigation URI and a labeled geo URI for the origin. It then asks the package manager
 * which activities handle each one and keeps one intent per activity class name. A chooser opens
 * on one collected intent and lists the rest as initial intents. A toast is shown instead when the
 * track has no origin or no handler exists.
 */
package de.galbetra.app.drawer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.util.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigateDrawerItem implements DrawerItem {
	/**
	 * Activities from this package are targeted by class name; all others only by package.
	 */
	private static final String NATIVE_MAPS_OEFFI = "de.schildbach.oeffi";
	private final ContextWrapper context;
	private final String mName;
	
	public NavigateDrawerItem(ContextWrapper context) {
		this.context = context;
		
		mName = context.getString(R.string.drawer_label_navigate);
	}
	
	/**
	 * Adds an ACTION_VIEW intent for uri for each activity that can handle intent, keyed by the
	 * activity's class name. A key that is already present is kept.
	 */
	private void addIntents(Uri uri, Intent intent, Map<String, Intent> intentsMap) {
		PackageManager pm = context.getActivityContext().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		for( ResolveInfo app : activities) {
			String packageName = app.activityInfo.packageName;
			String name = app.activityInfo.name;
			Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
			if (packageName.equals(NATIVE_MAPS_OEFFI)) {
				newIntent.setClassName(packageName, name);
			} else {
				newIntent.setPackage(packageName);
			}
			if (!intentsMap.containsKey(name)) {
				intentsMap.put(name, newIntent);
			}
		}
	}
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		Track track = context.getATContext().getLeadingDetailTrack();
		TrackPoint startPoint = track.getOrigin();
		if (startPoint == null) {
			Toast.makeText(context.getActivityContext(), R.string.navigate_error_no_start, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Google maps labeled pins:
		//   geo:latitude,longitude?q=latitude,longitude(label)
		Uri pointUri = Uri.parse("geo:"+startPoint.latitude+","+startPoint.longitude
				+"?q="+startPoint.latitude+","+startPoint.longitude+"("+Uri.encode(track.getName())+")");
		// Google maps with starting navigation if possible
		Uri navUri = Uri.parse("google.navigation:q="+startPoint.latitude+","+startPoint.longitude);
		
		Intent navIntent = new Intent(Intent.ACTION_VIEW, navUri);
		// Values come out of a HashMap, so insertion order does not decide which intent becomes
		// the chooser's main one.
		Map<String, Intent> intentsMap = new HashMap<>();
		addIntents(navUri, navIntent, intentsMap);
		// Add generic intent with a marker point for apps which understand the geo prefix.
		Intent pointIntent = new Intent(Intent.ACTION_VIEW, pointUri);
		// Runs after the navigation pass. An activity that handles both URIs therefore keeps its
		// google.navigation intent and gets no geo one.
		addIntents(pointUri, pointIntent, intentsMap);
		if (intentsMap.size() > 0) {
			String chooserTitle = context.getString(R.string.navigate_title);
	        List<Intent> intentList = new ArrayList<>(intentsMap.values());
	        // The first intent is removed so it is not listed twice: it becomes the chooser's
	        // target, and the remaining intents go into EXTRA_INITIAL_INTENTS.
	        Intent chooserIntent = Intent.createChooser(intentList.remove(0), chooserTitle);
	        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
	        context.getActivityContext().startActivity(chooserIntent);
		} else {
			Toast.makeText(context.getActivityContext(), R.string.navigate_error_no_app, Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_directions;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
