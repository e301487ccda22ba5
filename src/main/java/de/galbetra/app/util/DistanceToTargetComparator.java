package de.galbetra.app.util;

import com.google.android.gms.maps.model.LatLng;

import de.galbetra.app.TrackMgr;
import de.galbetra.app.trackdb.LatiLong;

import java.util.Comparator;

/**
 * Compare the distance between a given location and the tracks in pairs.
 *
 */
public class DistanceToTargetComparator implements Comparator<TrackMgr> {

	private final LatiLong target;

	/**
	 * Constructs a new comparator
	 *
	 * @param target the target all tracks were compared against
	 */
	public DistanceToTargetComparator(LatLng target) {
		// Converted once here so each comparison can use LatiLong distances directly.
		this.target = new LatiLong(target.latitude, target.longitude);
	}

	/**
	 * Compares its two tracks for order.
	 *
	 * @param track1 the manager with which to compare
	 * @param track2 the manager to be compared.
	 */
	@Override
	public int compare(TrackMgr track1, TrackMgr track2) {
		return Double.compare(target.distance(track1.getTrack().getOrigin()),
				target.distance(track2.getTrack().getOrigin()));
	}

}
