/*
 * Loads a track's points in the background and hands the result to a TrackLoaderListener. A track
 * that is already loaded is returned unchanged. Otherwise it is reset and read from one of three
 * sources: a content Uri given at construction, the local file of an own track, or, for other
 * tracks, a cached GPX file that is downloaded when missing and a network is available. Errors and
 * a missing network are shown as long Toasts through publishProgress, and a failed load yields
 * null.
 */
package de.galbetra.app.trackdb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

import java.io.File;
import java.io.InputStream;

public class TrackLoaderTask extends ExceptionHandlingAsyncTask<Track, String, Track> implements LoaderListener {

    private final TrackLoader trackLoader = new TrackLoader();
    private final TrackLoaderListener listener;
    /**
     * When set, this content Uri is read instead of the track's URL or the cache.
     */
    private Uri trackUri = null;

    public TrackLoaderTask(TrackLoaderListener listener, ContextWrapper pContext) {
        super(pContext);
        this.listener = listener;
    }

    public TrackLoaderTask(TrackLoaderListener listener, ContextWrapper pContext, Uri trackUri) {
        this(listener, pContext);
        this.trackUri = trackUri;
    }

    /**
     * Check for network
     */
    private boolean checkConnection(Context pContext) {
        // Reports the missing network itself before returning false, so callers only need to skip
        // the download.
        ConnectivityManager connMgr = (ConnectivityManager)
                pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            sendNoNetwork();
            return false;
        }
        return true;
    }

    @Override
    protected Track doInBackground2(Track... params) {
        Track t = params[0];
        if (t == null) {
            return null;
        }
        // A loaded track skips reset and parsing entirely.
        if (t.isTrackLoaded()) {
            return t;
        }
        t.reset();
        File trackFile;
        try {
            if (trackUri == null) {
                if (t.isOwnTrack()) {
                    trackFile = new File(t.getTrackUrl().toURI());
                } else {
                    File cacheDirectory = AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext());
                    // The cache is checked first; only a cache miss with a working connection
                    // leads to the second Loader.getFile call, which receives the track URL and
                    // this task as listener.
                    trackFile = Loader.getFile(cacheDirectory, t.getTrackFileName());
                    if (trackFile == null && checkConnection(getContext().getActivityContext())) {
                        trackFile = Loader.getFile(t.getTrackUrl(), cacheDirectory, t.getTrackFileName(), ".gpx", this);
                    }
                }
                // When no file was found or fetched, the track is returned without being parsed.
                if (trackFile != null) {
                    trackLoader.loadTrack(t, trackFile);
                }
            } else {
                InputStream in = getContext().getActivityContext().getContentResolver().openInputStream(trackUri);
                try {
                    trackLoader.loadTrack(t, in);
                } finally {
                    in.close();
                }
            }
        } catch(Exception e) {
            sendException(e);
            return null;
        }
        return t;
    }


    @Override
    protected void onPostExecute2(Track track) {
        listener.trackLoaded(track);
    }

    @Override
    protected void onProgressUpdate(String... strings) {
        // Runs on the UI thread, so Toasts requested from the background work through
        // publishProgress are shown here.
        Toast.makeText(getContext().getActivityContext(), strings[0], Toast.LENGTH_LONG).show();
    }

    @Override
    public void sendException(Exception e) {
        // The exception message is appended directly to the localized prefix.
        publishProgress(getContext().getActivityContext().getString(R.string.track_error_not_loaded) + e.getMessage());
    }

    @Override
    public void sendNoNetwork() {
        publishProgress(getContext().getString(R.string.track_error_nonetwork));
    }

}
