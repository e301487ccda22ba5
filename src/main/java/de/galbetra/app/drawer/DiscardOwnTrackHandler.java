/*
 * Callback that discards an own track, given the last drawer position.
 */
package de.galbetra.app.drawer;

public interface DiscardOwnTrackHandler {
	void discardOwnTrack(int lastPosition);
}
