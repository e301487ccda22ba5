/*
 * Base background task that fills a TrackDb and hands it to a TrackDbLoaderListener. Subclasses
 * implement doInBackground2 and pass this task as the listener to TrackDbLoader and Loader. Its
 * callbacks (sendException, sendNoNetwork, trackAddedToTrackDb) all go through publishProgress, so
 * onProgressUpdate handles them: strings are shown as toasts, and Track objects are forwarded to
 * the listener. onPostExecute2 sets finished before calling the listener, so isFinished is already
 * true inside trackDbLoaded.
 */
package de.galbetra.app.trackdb;

import android.util.Log;
import android.widget.Toast;

import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

@SuppressWarnings("unchecked")
public abstract class AbstractTrackDbLoader extends ExceptionHandlingAsyncTask<String, Object, TrackDb> implements TrackDbLoaderExtendedListener,
		Constants {

	private final TrackDbLoaderListener listener;

	final TrackDbLoader trackDbLoader = new TrackDbLoader();

	final TrackDb db;

	private boolean finished = false;

	AbstractTrackDbLoader(final TrackDb db, final TrackDbLoaderListener listener, final ContextWrapper context) {
		super(context);
		this.db = db;
		this.listener = listener;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * The default is false. The cache-first subclass overrides it after loading to ask for a fresh
	 * download.
	 */
	boolean isToReloadFromWeb() {
		return false;
	}

	@Override
	protected void onPostExecute2(final TrackDb db) {
		finished = true;
		listener.trackDbLoaded(db);
	}

	@Override
	protected void onProgressUpdate(final Object... args) {
		// Only the first argument is looked at. A value that is neither a String nor a Track is
		// ignored.
		final Object message = args[0];
		if (message instanceof String) {
			Toast.makeText(getContext().getActivityContext(), (String) message, Toast.LENGTH_SHORT).show();
		} else if (message instanceof Track) {
			listener.trackAddedToTrackDb((Track) message);
		}
	}

	@Override
	public void sendException(final Exception e) {
		publishProgress(getContext().getString(R.string.trackdb_error_trackdb_not_loaded) + e.getMessage());
		Log.e(getClass().getName(), "Unabled to load File in Cache: " + e.getMessage(), e);
	}

	@Override
	public void sendNoNetwork() {
		publishProgress(getContext().getString(R.string.trackdb_error_nonetwork));

	}

	@Override
	public void trackAddedToTrackDb(final Track track) {
		publishProgress(track);
	}

	@Override
	public void trackDbLoaded(final TrackDb db) {
		// nothing to do
	}

}
