package de.galbetra.app.tracking;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.detail.DetailActivity;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.TrackSaveListener;
import de.galbetra.app.trackdb.TrackSaveTask;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Foreground service that records GPS fixes into the track held by ATContext. It saves the track
 * at intervals and once more when recording stops.
 */
public class TrackingService extends Service implements 
		Constants, LocationListener, TrackSaveListener, ContextWrapper {

	/** Minimale Zeit zwischen Speichervorgängen (60 Sekunden) */
	private static final long TIME_BETWEEN_SAVE = 60 * 1000;

	/** Zeitabstand, ab dem eine neue Messung immer übernommen wird (20 Sekunden) */
	private static final long SIGNIFICANT_NEWER = 20 * 1000;
	
	/**
	 * Created on the first start and then reused. onBind returns null until onStartCommand has
	 * created it.
	 */
	private TrackingBinder mBinder;
	private Location lastLocation = null; // Speichert die letzte Messung
	private Track trackRecording = null; // Für Tourenaufzeichnung
	/**
	 * Set once stopping begins. Points arriving later are dropped, and onDestroy does not stop a
	 * second time.
	 */
	private boolean mIsStoppingRecording;
	
	// Zeitpunkt für regelmäßiges Speichern der Strecke
	private long mLastTimeTrackSaved;

	/*
	 * (non-Javadoc)
	 * @see de.galbetra.app.util.ContextWrapper#getATContext()
	 */
	@Override
	public ATContext getATContext() {
		// Needs the application object to be an ATContext.
		return (ATContext) getApplicationContext();
	}

	/*
	 * (non-Javadoc)
	 * @see de.galbetra.app.util.ContextWrapper#getActivityContext()
	 */
	@Override
	public Context getActivityContext() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without a recording (started without the location permission) there is nothing to stop.
		if (!mIsStoppingRecording && trackRecording != null) {
			stopRecordingInternal();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
		// Sicherstellen, dass es sich um eine bessere Messung als die vorherige handelt
		if (isBetterLocation(newLocation, lastLocation)) {
			final TrackPoint trkPt = new TrackPoint(
					newLocation.getLatitude(), 
					newLocation.getLongitude(),
					newLocation.getAltitude(), 
					newLocation.getTime());
			onLocationChanged(trkPt);
			// Updated only for accepted fixes, so each new fix is compared against the last
			// accepted one.
			lastLocation = newLocation;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// Only switching off GPS ends the service. Other providers are ignored.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			stopSelf();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
		// Nichts tun
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Without fine location permission nothing is set up: no binder, no notification and no
		// updates.
		if (ContextCompat.checkSelfPermission(this, 
				android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// Alle erforderlichen Berechtigungen liegen nicht vor!
			return super.onStartCommand(intent, flags, startId);
		}
		
		// Reset so that a restarted service accepts points again.
		mIsStoppingRecording = false;
		
		String namePrefix = "";
		// Stays Long.MIN_VALUE when no track is being followed, and is passed as TRACKID in that
		// case.
		long trackID = Long.MIN_VALUE;
		String activity = "";
		String notificationText = "";
		Set<String> keywords = new HashSet<String>();
		
		// Verfolgten Track holen
		Track trackFollowing = getATContext().getTrackFollowing();
		if (trackFollowing != null) {
			namePrefix = trackFollowing.getName() + "_";
			activity = trackFollowing.getActivity();
			keywords = trackFollowing.getKeywordsOnly(); // Keine Prefixed übernehmen
			trackID = trackFollowing.getTrackId();
			notificationText = getString(R.string.notifiction_track_recording_info) + trackFollowing.getName();
		}
		
		// An existing recording in ATContext is continued. A new track is created only when none
		// exists.
		trackRecording = getATContext().getTrackRecording();
		if (trackRecording == null) {
			trackRecording = new Track();
			// The name is the prefix plus a timestamp accurate to the minute, so two starts in the
			// same minute get the same name.
			SimpleDateFormat tourDateForm = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
			trackRecording.setName(namePrefix + tourDateForm.format(new Date()));
			trackRecording.setOwnTrack(true);
			trackRecording.setActivity(activity);
			trackRecording.addKeywordsOnly(keywords);
			getATContext().setTrackRecording(trackRecording);
		}
		
		// The binder keeps the track it was created with for as long as it lives.
		if (mBinder == null) {
			mBinder = new TrackingBinder(trackRecording, this);
		}
		
		// Notification, die die Detailseite des verfolgten Tracks öffnet
		Intent btIntent = new Intent(this, DetailActivity.class);
		btIntent.putExtra(DETAIL_INTENT_TRACKID, trackID);
		// Eindeutige Action, damit ein neuer PendingIntent erzeugt wird
		btIntent.setAction(UUID.randomUUID().toString());
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 0, btIntent, 0);
		// Notification bauen
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.galbetra_logo)
			.setContentTitle(getString(R.string.notifiction_track_recording_title))
			.setContentText(notificationText)
			.setContentIntent(pendingIntent);
		// startForeground requires a nonzero notification id.
		startForeground(TRACKING_NOTIFICATION_ID, builder.build());
	
		// LocationManager ermitteln
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates are requested at most every 1 s and 10 m. The same 10 m value is also used by
		// isBetterLocation.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
				getMinimumTimeBetweenLocationUpdates(), 
				getMinimumDistanceBetweenLocationUpdates(), 
				this);
		
		// The interval for saving starts counting here.
		mLastTimeTrackSaved = System.currentTimeMillis();
		
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Nichts tun
	}

	/**
	 * Stoppt die Aufzeichnung
	 */
	public void stopRecording() {
		// stopSelf comes first. onDestroy runs afterwards, sees the flag and does not stop again.
		stopSelf();
		stopRecordingInternal();
	}

	/*
	 * (non-Javadoc)
	 * @see de.galbetra.app.trackdb.TrackSaveListener#trackSaved(java.io.File)
	 */
	@Override
	public void trackSaved(File trackFile) {
		// Only the final save passes this service as listener; intermediate saves pass null.
		mBinder.fireRecordingStopped(trackFile);
	}

	private float getMinimumDistanceBetweenLocationUpdates() {
		// Minimale räumliche Bewegung für Updates
		return 10f; // 10m
	}

	private long getMinimumTimeBetweenLocationUpdates() {
		// Minimaler zeitlicher Abstand der Messungen
		return 1000; // 1s
	}

	/**
	 * Ermittelt, ob es sich um eine bessere Messung handelt als um die zuvor verwendete. 
	 * 
	 * @param newLocation
	 * @param oldLocation
	 */
	private boolean isBetterLocation(Location newLocation, Location oldLocation) {
		
		if (oldLocation == null) {
			// Neuer Ort ist besser, da kein alter Ort vorhanden
			return true;
		}
		
		// Prüfen, ob es sich um einen neueren Ort handelt
		long timeDelta = newLocation.getTime() - oldLocation.getTime();
		// Example: a fix 25 s newer is always accepted. A fix with an equal or earlier time is
		// always rejected. Between 0 and 20 s, the checks below decide.
		boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_NEWER;
		boolean isSignificantlyOlder = timeDelta <= 0;
		if (isSignificantlyNewer) {
			// Ein deutlich neuerer Ort wird immer übernommen
			return true;
		} else if (isSignificantlyOlder) {
			// Es ist kein neuerer Ort vorhanden, dieser wird ignoriert
			return false;
		}

		// Zu geringe Bewegung seit der letzten Messung ignorieren
		if (newLocation.distanceTo(oldLocation) <= getMinimumDistanceBetweenLocationUpdates()) {
			return false;
		}

		// Prüfen, ob die neue Messung auch große Messungenauigkeiten hat
		int accuracyDelta = (int) (newLocation.getAccuracy() - oldLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 100; 
		boolean isMoreAccurate = accuracyDelta < 0;
		
		if (isMoreAccurate) {
			// Ein genauerer Ort ist ein besserer Ort!
			return true;
		} else if (isLessAccurate) {
			return false;
		}

		// Ein neuerer Ort, mit ähnlicher Genauigkeit ist ein besserer Ort!
		return true;
		
	}

	/**
	 * Für die Reaktion auf einen neuen Trackpunkt
	 * 
	 * @param trackPoint
	 */
	private void onLocationChanged(TrackPoint trackPoint) {
		// Fixes that arrive after stopping began are dropped.
		if (mIsStoppingRecording) {
			return;
		}
		trackRecording.addTrackPointRecorded(trackPoint);
		mBinder.fireTrackPointAdded(trackPoint);

		long currentTime = System.currentTimeMillis();
		// An intermediate save happens at most once per 60 s. After a save at 0 s, a point at 30 s
		// does not save, but one at 61 s does.
		if (currentTime - TIME_BETWEEN_SAVE > mLastTimeTrackSaved) {
			// Zwischenzeitlich speichern
			if (trackRecording.getOrigin() == null) {
				return;
			}
			new TrackSaveTask(this, false, null).execute(trackRecording);
			mLastTimeTrackSaved = currentTime;
		}
	}

	/**
	 * Interne Methode im Rahmen der Logging-Beendigung
	 */
	private void stopRecordingInternal() {
		mIsStoppingRecording = true;
		// true also removes the recording notification.
		stopForeground(true);

		// Updates are only removed when the permission is held. Without it none were requested.
		if (ContextCompat.checkSelfPermission(this, 
				android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
		}

		// A track without an origin is not saved. Listeners get a null file instead.
		if (trackRecording.getOrigin() == null) {
			mBinder.fireRecordingStopped(null);
			return;
		}

		// Final save. Listeners learn the file through trackSaved.
		new TrackSaveTask(this, true, this).execute(trackRecording);

	}

}
