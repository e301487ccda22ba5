package de.galbetra.app.tracking;

import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;

import java.io.File;

/**
 * Callbacks for a recording. TrackingBinder fires only recordingStopped and trackpointAdded.
 */
public interface TrackingListener {

	/**
	 * Rückruf, wenn die Tourenaufzeichnung beendet wird
	 */
	void recordingStopped(File track);

	/**
	 * Rückruf, wenn ein neuer Trackpunkt zur Strecke 
	 * hinzugefügt wurde.
	 */
	void trackpointAdded(Track track, TrackPoint trackPoint);

	/**
	 * Rückruf, wenn eine Tour gelöscht wurde
	 */
	void trackDeleted(Track track);

	/**
	 * Rückruf, wenn eine Tour fortgesetzt wird
	 */
	void continueTrackRecording(Track track);


}
