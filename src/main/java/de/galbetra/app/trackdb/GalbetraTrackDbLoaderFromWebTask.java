/*
 * Web-refresh loader for the main track database. Loader downloads the zip from this URL and
 * stores its matching first entry in the cache under TRACKDB_FILE_NAME.
 */
package de.galbetra.app.trackdb;

import android.support.annotation.NonNull;

import de.galbetra.app.util.ContextWrapper;

class GalbetraTrackDbLoaderFromWebTask extends AbstractGalbetraTrackDbLoaderFromWebTask {

	public GalbetraTrackDbLoaderFromWebTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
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
