/*
 * Background task that fetches a zipped KML file into the app cache directory, parses it with
 * BsgReader and passes the result to the listener. Loader reports failures through the
 * LoaderListener methods, which this task turns into progress messages. When no file could be
 * obtained the result is null, and onPostExecute2 ignores it, so the listener is only called with
 * data.
 */
package de.galbetra.app.bsg;

import android.util.Log;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Loader;
import de.galbetra.app.trackdb.LoaderListener;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;
import de.galbetra.bsg.Bsg;
import de.galbetra.bsg.BsgReader;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

public class BsgLoaderTask extends ExceptionHandlingAsyncTask<Void, String, Bsg> implements LoaderListener {


    private BsgLoaderListener listener;

    BsgLoaderTask(ContextWrapper pContext, BsgLoaderListener pListener) {
        super(pContext);
        listener = pListener;
    }

    protected Bsg doInBackground2(Void... voids) throws Exception {
        File cacheDirectory = AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext());

        URL u = new URL("http://www.app-data.example/app/BiosphaerengebietSA.zip");
        File kernzoneFile = Loader.getFile(u, cacheDirectory, "BiosphaerengebietSA.kml", "BiosphaerengebietSA.kml", this);

        if (kernzoneFile != null) {
            return BsgReader.read(new FileInputStream(kernzoneFile));
        } else {
            return null;
        }
    }


    protected void onPostExecute2(Bsg pKernzoneData) {
        if (pKernzoneData != null) {
            listener.bsgLoaded(pKernzoneData);
        }
    }

    @Override
    public void sendException(Exception pException) {
        // The published text is the localized prefix followed directly by the exception message;
        // how progress strings are shown depends on the base task.
        publishProgress(getContext().getString(R.string.bsg_error_bsg_not_loaded) + pException.getMessage());
        Log.e(getClass().getName(), "Unabled to load File in Cache: " + pException.getMessage(), pException);

    }

    @Override
    public void sendNoNetwork() {
        publishProgress(getContext().getString(R.string.trackdb_error_nonetwork));
    }



}
