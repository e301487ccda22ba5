/*
 * Background task that deletes every file whose name ends in ".gpx" directly in the app cache
 * directory, then reports completion through tracksCleaned. Files with other extensions are left
 * in place.
 */
package de.galbetra.app.cache;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

import java.io.File;
import java.io.FilenameFilter;

public class CleanTrackCache extends ExceptionHandlingAsyncTask<Void, String, String> {

	private final CacheManagementListener callback;
	
	public CleanTrackCache(CacheManagementListener pCallback, ContextWrapper pContext) {
        super(pContext);
        callback = pCallback;
	}
	

	@Override
	protected String doInBackground2(Void... params) {

        File cacheDirectory = AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext());
        File[] files = cacheDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File pDir, String pName) {
                // The match is by suffix only and is case-sensitive, so a file named "x.GPX" is
                // kept.
                return pName.endsWith(".gpx");
            }
        });

        // The result of each delete is not checked; the callback fires whether or not every file
        // was removed.
        for (File file : files) {
            file.delete();
        }

		return null;
	}


	protected void onPostExecute2(String pS) {

		callback.tracksCleaned();
	}
	

}
