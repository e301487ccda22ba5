package de.galbetra.app.trackdb;

import android.support.annotation.NonNull;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;
import java.net.URL;

/**
 * Task zum Nachladen der TrackDb aus dem Web und Speichern im Cache.
 */
abstract class AbstractGalbetraTrackDbLoaderFromWebTask extends AbstractTrackDbLoader {

	AbstractGalbetraTrackDbLoaderFromWebTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
		super(db, listener, context);
	}

	/**
	 * Lade TrackDB-Datei im Hintergrund
	 * @param trackdbVersion unused
	 * @return TrackDb die geladene TrackDb
	 */
	@Override
	protected TrackDb doInBackground2(final String... trackdbVersion) {
		File trackdbFile = null;
		try {
			URL trackDbUrl;
			trackDbUrl = new URL(getTrackDbUrl());
			// If a cached copy exists, Loader.getFile renames it to a ".del" backup before
			// downloading. That backup must then be dropped on success or restored on failure.
			trackdbFile = Loader.getFile(trackDbUrl, AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext()), getTrackDbFileName(),
					getTrackDbFileName(), this);
			if(trackdbFile != null) {
				trackDbLoader.loadGalbetraTrackDb(db, trackdbFile, this);
				// The previous cached copy is discarded only after the download has been parsed. A
				// parse failure lands in the catch below and brings the backup back.
				Loader.deleteBackup(trackdbFile);
			}
		} catch (final Exception e) {
			publishProgress(this.getContext().getString(R.string.trackdb_error_trackdb_not_loaded) + e.getMessage());
			final File cachedFile = new File(AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext()), getTrackDbFileName());
			if(trackdbFile == null && new File(cachedFile.getAbsolutePath() + ".del").exists()) {
				// Loader.getFile threw after renaming the cached copy to its backup.
				trackdbFile = cachedFile;
			}
			if(trackdbFile != null) {
				Loader.restoreBackup(trackdbFile);
			}
		}
		return db;
	}

	@NonNull
	protected abstract String getTrackDbUrl();

	@NonNull
	protected abstract String getTrackDbFileName();

}
