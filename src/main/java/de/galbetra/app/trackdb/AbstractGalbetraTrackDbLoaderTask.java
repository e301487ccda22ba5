package de.galbetra.app.trackdb;

import android.support.annotation.NonNull;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;
import java.net.URL;

/**
 * Task zum Nachladen der TrackDb aus dem Web und Speichern im Cache.
 */
abstract class AbstractGalbetraTrackDbLoaderTask extends AbstractTrackDbLoader {

	private File trackdbFile;

	/**
	 * Stays false until onPostExecute2 has run at least once.
	 */
	private boolean loadTrackbFromWeb = false;

	AbstractGalbetraTrackDbLoaderTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
		super(db, listener, context);
	}

	/**
	 * Lade TrackDB-Datei im Hintergrund
	 * Wenn Datei nicht im Cache dann wird die Datei vom Server gezogen und im Cache abgelegt.
	 * @param trackdbVersion unused
	 * @return TrackDb die geladene TrackDb
	 */
	@Override
	protected TrackDb doInBackground2(final String... trackdbVersion) {
		trackdbFile = null;
		try {
			URL trackDbUrl;
			File cacheDir = AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext());
			// A cached file is used as it is. The web is contacted only when no file of this name
			// exists in the cache.
			trackdbFile = Loader.getFile(cacheDir, getTrackDbFileName());
			if (trackdbFile == null) {
				trackDbUrl = new URL(getTrackDbUrl());
				trackdbFile = Loader.getFile(trackDbUrl, cacheDir, getTrackDbFileName(), getTrackDbFileName(), this);
			}
			if (trackdbFile != null) {
				trackDbLoader.loadGalbetraTrackDb(db, trackdbFile, this);
			}
		} catch (final Exception e) {
			// no handling of the exception => are handled in sendException(Exception)
		}
		return db;
	}

	@NonNull
	protected abstract String getTrackDbUrl();

	@NonNull
	protected abstract String getTrackDbFileName();

	@Override
	boolean isToReloadFromWeb() {
		return loadTrackbFromWeb;
	}

	@Override
	protected void onPostExecute2(final TrackDb db) {
		// The base class calls the listener first, so isToReloadFromWeb still returns the previous
		// value during trackDbLoaded. 86400000 ms is 24 × 60 × 60 × 1000, one day. A null db
		// always asks for a reload.
		super.onPostExecute2(db);
		// reload from the web if the cached file is older than one day
		loadTrackbFromWeb = (db == null) || (trackdbFile != null && trackdbFile.lastModified() < (System.currentTimeMillis() - 86400000L));
	}

}
