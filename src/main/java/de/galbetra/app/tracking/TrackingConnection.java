/*
 * Connects a DetailActivity to the tracking service. Once bound, it keeps the TrackingBinder and
 * registers the activity as the only listener, and it unregisters the activity when the connection
 * drops.
 */
package de.galbetra.app.tracking;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.galbetra.app.detail.DetailActivity;

public class TrackingConnection implements ServiceConnection {
	
	private final DetailActivity mActivity;
	private TrackingBinder mBinder;
	
	public TrackingConnection(DetailActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Clearing first removes any listeners registered earlier, leaving this activity as the only
	 * one.
	 */
	private void attachListeners() {
		if (mBinder != null) {
			// Listener hinzufügen, damit mitgeloggt wird
			mBinder.removeTrackingListeners();
			mBinder.addTrackingListener(mActivity);
		}		
	}
	
	private void detachTrackingListeners() {
		if (mBinder != null) {
			// Zurücksetzen
			mBinder.removeTrackingListener(mActivity);
		}
	}
	
	/**
	 * Returns null before the service connects and after it disconnects.
	 */
	public TrackingBinder getBinder() {
		return mBinder;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast needs the binder to be the service's own TrackingBinder, as with a local
		// binding in the same process.
		mBinder = (TrackingBinder) binder;
		attachListeners();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		detachTrackingListeners();
		mBinder = null;
	}	

}
