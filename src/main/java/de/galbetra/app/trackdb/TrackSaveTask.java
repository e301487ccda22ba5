/*
 * Writes a track to its file in the track directory in the background and can also record it in
 * the own track database. An existing file under the track directory is first moved to a .bak
 * file. On a write failure the new file is deleted and the backup is renamed back; on success the
 * backup is deleted. The track URL is pointed at the new file before writing, and the callback
 * receives that file afterwards.
 */
package de.galbetra.app.trackdb;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

import java.io.File;
import java.io.IOException;

public class TrackSaveTask extends ExceptionHandlingAsyncTask<Track, Void, File> {

    private final TrackSaveListener callback;
    private final boolean saveTrackDb;

    public TrackSaveTask(ContextWrapper pContext, boolean pSaveTrackDb, TrackSaveListener pCallback) {
        super(pContext);
        this.callback = pCallback;
        saveTrackDb = pSaveTrackDb;
    }

    @Override
    protected File doInBackground2(Track... params) {
        try {
            Track track = params[0];

            File trackDir = AppDirectoryHandler.getTrackDir(getContext().getActivityContext());
            File backupFile = null;
            if (track.getTrackUrl() != null) {
                File oldFile = new File(track.getTrackUri());
                // Only files inside the track directory are moved to a backup; a track stored
                // elsewhere stays in place and is simply written again.
                if (oldFile.getParentFile().getAbsolutePath().contains(trackDir.getAbsolutePath())) {
                    // backup lies next to the old track file
                    backupFile = new File(oldFile.getParentFile(), oldFile.getName() + ".bak");
                    // A leftover backup from an earlier save is removed before the rename.
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    oldFile.renameTo(backupFile);
                }
            }
            File trackFile = track.getTrackFile(trackDir);
            // The URL is set before saving, so it names the new file even if the write then fails.
            track.setTrackUrl(trackFile.toURI().toURL());
            try {
                TrackSaver.saveTrack(track, trackFile);
                if (backupFile != null && backupFile.exists()) {
                    backupFile.delete();
                }
            } catch (IOException e) {
                // A partly written file is removed so the backup can take its place.
                if (trackFile.exists()) {
                    trackFile.delete();
                }
                if (backupFile != null) {
                    backupFile.renameTo(trackFile);
                }
                throw e;
            }

            TrackDb trackDb = getContext().getATContext().getTrackDb();
            if (saveTrackDb) {
                // Removing the track first keeps it from being listed twice when it is already in
                // the database.
                if (trackDb.getTracks().contains(track)) {
                    trackDb.removeTrack(track);
                }
                trackDb.addTrack(track);
                TrackDbSaver.saveDb(trackDb.getOwnTrackDb(), new File(trackDir, TrackDbLoader.OWN_TRACK_DB_FILE_NAME));
            }
            return trackFile;
        } catch (IOException e) {
            // Checked IOExceptions are rethrown as RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onPostExecute2(File result) {
        // The callback runs only for a non-null file; TrackPropertiesDialog passes its save
        // listener here.
        if (result != null && callback != null) {
            callback.trackSaved(result);
        }
    }


}
