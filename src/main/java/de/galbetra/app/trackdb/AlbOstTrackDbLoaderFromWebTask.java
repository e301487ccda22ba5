/*
 * Web-refresh loader for the Alb-Ost track set. Loader downloads the zip from this URL and unpacks
 * its first entry into the cache under this file name, but only if the entry name ends with that
 * name.
 */
package de.galbetra.app.trackdb;

import android.support.annotation.NonNull;

import de.galbetra.app.util.ContextWrapper;

class AlbOstTrackDbLoaderFromWebTask extends AbstractGalbetraTrackDbLoaderFromWebTask {

	public AlbOstTrackDbLoaderFromWebTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
		super(db, listener, context);
	}

	@NonNull
	@Override
	protected String getTrackDbUrl() {
		return "https://www.hiking-guide.example/wp-content/uploads/gpx/buch-alb-ost/trackdb-alb-ost.zip";
	}

	@NonNull
	@Override
	protected String getTrackDbFileName() {
		// Used both as the cache file name and as the suffix the zip entry must match.
		return "trackdb-alb-ost.xml";
	}

}
