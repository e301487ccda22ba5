/*
 * Cache-first loader for the Alb-Ost track set. It uses the same URL and cache file name as
 * AlbOstTrackDbLoaderFromWebTask, so the two read and replace the same cached file.
 */
package de.galbetra.app.trackdb;

import android.support.annotation.NonNull;

import de.galbetra.app.util.ContextWrapper;

class AlbOstTrackDbLoaderTask extends AbstractGalbetraTrackDbLoaderTask {

	public AlbOstTrackDbLoaderTask(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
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
		return "trackdb-alb-ost.xml";
	}

}
