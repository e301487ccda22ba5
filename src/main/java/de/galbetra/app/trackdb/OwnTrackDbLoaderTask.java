/*
 * Adds the user's own track files from the track directory to the shared TrackDb. A one-time
 * migration, tracked by MIGRATION_VERSION in the TRACK_DB_VERSION preferences, first deletes the
 * old own-track XML file. Only after loading succeeds is the version set to 44. Any exception is
 * shown as a toast with its message and logged, and db is returned either way.
 */
package de.galbetra.app.trackdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;

class OwnTrackDbLoaderTask extends AbstractTrackDbLoader implements TrackDbLoaderListener {

    public OwnTrackDbLoaderTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
        super(db, listener, context);
    }

    /**
     * Lade alle Owntracks Files
     *
     * @return TrackDB die um die OwnTracks erweiterte TrackDB
     */
    @Override
    protected TrackDb doInBackground2(final String... trackdbVersion) {
        try {
            final File dir = AppDirectoryHandler.getTrackDir(getContext().getActivityContext());
            final SharedPreferences sp = getContext().getActivityContext().getSharedPreferences("TRACK_DB_VERSION", Context.MODE_PRIVATE);
            // The default is -1 when nothing has been stored yet, so a first run also performs the
            // deletion.
            int migrationVersion = sp.getInt("MIGRATION_VERSION", -1);
            if (migrationVersion < 44) { // migration to version 44 not done yet
                final File trackDbXmlFile = new File(dir, TrackDbLoader.OWN_TRACK_DB_FILE_NAME);
                if (trackDbXmlFile.exists()) { // old trackDb.xml exists => delete it
                    trackDbXmlFile.delete();
                }
            }
            // Passing this as the listener sends each added track through publishProgress to the
            // caller's listener.
            trackDbLoader.loadOwnTracks(db, dir, this);
            // Runs only if loadOwnTracks did not throw. After a failure the migration is attempted
            // again on the next run, and the deletion then finds no file.
            if (migrationVersion < 44) {
                // update migration version
                final SharedPreferences.Editor editor = getContext().getActivityContext().getSharedPreferences("TRACK_DB_VERSION", Context.MODE_PRIVATE).edit();
                editor.putInt("MIGRATION_VERSION", 44);
                // apply writes the preference in the background without blocking this thread.
                editor.apply();
            }
        } catch (final Exception e) {
            publishProgress(getContext().getString(R.string.trackdb_error_owntracks_not_loaded) + e.getMessage());
            Log.e(getClass().getName(), "Failed loading own tracks " + e.getMessage(), e);
		}
		return db;
	}

}
