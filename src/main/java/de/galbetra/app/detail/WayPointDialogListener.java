package de.galbetra.app.detail;

import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.Wpt;

/**
 * Called by WayPointDialog after the track's waypoints change. waypointChanged receives the
 * replaced object first, then its replacement.
 */
public interface WayPointDialogListener {

	/**
	 * A waypoint has been added.
	 * 
	 * @param track
	 *            the track to which the waypoint was added.
	 * @param wpt
	 *            the {@link Wpt} added.
	 */
	void waypointAdded(final Track track, final Wpt wpt);

	/**
	 * A waypoint has been modified.
	 * 
	 * @param track
	 *            the track to which the waypoint was modified.
     * @param origWpt
     *             original waypoint
     * @param newWpt
     *              new waypoint
	 */
	void waypointChanged(final Track track, final Wpt origWpt, final Wpt newWpt);

	/**
	 * A waypoint has been deleted.
	 * 
	 * @param track
	 *            the track to which the waypoint was deleted.
	 * @param wpt
	 *            the {@link Wpt} deleted.
	 */
	void waypointDeleted(final Track track, final Wpt wpt);

	/**
	 * Refresh waypoints for a track
     *
     * @param track
     *              Track to show waypoints on
     */
	void refreshWaypoints(final Track track);

}
