/*
 * Callback that TrackLoaderTask invokes with its load result.
 */
package de.galbetra.app.trackdb;

public interface TrackLoaderListener {

    void trackLoaded(Track track);

}
