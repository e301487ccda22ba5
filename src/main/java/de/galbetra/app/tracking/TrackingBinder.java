/*
 * Binder handed out by TrackingService, through which a bound client registers TrackingListeners
 * and stops the recording. The service calls the package-private fire methods to forward each new
 * track point, together with the recording track, and to send the stop notification.
 */
package de.galbetra.app.tracking;

import android.os.Binder;

import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TrackingBinder  extends Binder {
	
	private final TrackingService trackingService;
	private final Set<TrackingListener> mListeners = new HashSet<>();
	private final Track mTrack;
	
	public TrackingBinder(Track track, TrackingService trackingService) {
		this.mTrack = track;
		this.trackingService = trackingService;
	}
	
	/**
	 * Fügt einen TrackingListener hinzu, um Callbacks zu erhalten
	 * 
	 * @param trackingListener
	 */
	public void addTrackingListener(TrackingListener trackingListener) {
		mListeners.add(trackingListener);
	}
	
	/**
	 * After the stop callback all listeners are dropped, so clients must register again for a
	 * later recording.
	 */
	void fireRecordingStopped(File trackFile) {
		for (TrackingListener trackingListener : mListeners) {
			trackingListener.recordingStopped(trackFile);
		}
		removeTrackingListeners();
	}
	
	void fireTrackPointAdded(TrackPoint trackPoint) {
		for (TrackingListener trackingListener : mListeners) {
			trackingListener.trackpointAdded(mTrack, trackPoint);
		}
	}
	
	/**
	 * Entfernt einen TrackingListener
	 * 
	 * @param trackingListener
	 */
	public void removeTrackingListener(TrackingListener trackingListener) {
		mListeners.remove(trackingListener);
	}
	
	public void removeTrackingListeners() {
		mListeners.clear();
	}
	
	/**
	 * Stoppt die Aufzeichnung. Es wird eine Callback ausgelöst.
	 */
	public void stopRecording() {
		// The stop callback may arrive later: TrackingService fires it right away with null when
		// the track has no origin, and otherwise only after the save task reports the file.
		trackingService.stopRecording();
	}

}
