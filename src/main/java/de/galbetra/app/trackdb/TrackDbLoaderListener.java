/*
 * Callbacks for each track added to a track database and for the end of loading.
 */
package de.galbetra.app.trackdb;

public interface TrackDbLoaderListener
{
    void trackAddedToTrackDb(Track theTrack);


    void trackDbLoaded(TrackDb theDb);
}
