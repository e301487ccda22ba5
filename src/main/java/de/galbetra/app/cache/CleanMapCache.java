/*
 * Background task that deletes the map tile disk cache and resets it, then tells the callback that
 * maps were cleaned. If there is no tile cache, nothing is deleted, but onPostExecute2 still
 * reports the maps as cleaned.
 */
package de.galbetra.app.cache;

import de.galbetra.app.image.DiskLruCache;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

import java.io.IOException;

public class CleanMapCache extends ExceptionHandlingAsyncTask<Void, String, String> {

	private final CacheManagementListener callback;
	
	public CleanMapCache(CacheManagementListener pCallback, ContextWrapper pContext) {
        super(pContext);
		callback = pCallback;
	}
	

	@Override
	protected String doInBackground2(Void... params) throws IOException {
        DiskLruCache cache = getContext().getATContext().getTilesCache();
        if (cache != null) {
            cache.delete();
            getContext().getATContext().resetTilesCache();
		}

		return null;
	}


	protected void onPostExecute2(String pS) {

		callback.mapsCleaned();
	}
}
