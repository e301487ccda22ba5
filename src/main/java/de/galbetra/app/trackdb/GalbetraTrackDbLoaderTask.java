/*
 * Cache-first loader for the main track database. It reads TRACKDB_FILE_NAME from the cache and
 * downloads the zip only when that file is missing. After loading, the parent asks for a web
 * reload if the result is null or the file is more than a day old.
 */
package de.galbetra.app.trackdb;

import android.support.annotation.NonNull;

import de.galbetra.app.util.ContextWrapper;

/**
 * Cache-first loader. It shares its URL and cache file with GalbetraTrackDbLoaderFromWebTask.
 */
class GalbetraTrackDbLoaderTask extends AbstractGalbetraTrackDbLoaderTask {

	public GalbetraTrackDbLoaderTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
		super(db, listener, context);
	}

	@NonNull
	@Override
	protected String getTrackDbUrl() {
		return "https://www.hiking-guide.example/app/trackdb.zip";
	}

	@NonNull
	@Override
	protected String getTrackDbFileName() {
		return TRACKDB_FILE_NAME;
	}

}
