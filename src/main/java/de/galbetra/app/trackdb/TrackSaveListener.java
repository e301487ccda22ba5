/*
 * Callback that receives the file a track was written to after a TrackSaveTask finishes.
 */
package de.galbetra.app.trackdb;

import java.io.File;

public interface TrackSaveListener {

    void trackSaved(File trackFile);

}
