/*
 * Runs as a background task that deletes the POI cache through PoiMarkerManager. Afterwards it
 * tells the listener and reloads the POIs. Because the reload is in the post-execute step, it
 * starts only after cleaning has finished.
 */
package de.galbetra.app.poi;

import de.galbetra.app.cache.CacheManagementListener;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

public class CleanPoiCacheTask extends ExceptionHandlingAsyncTask<Void, Void, Void> {

    private final CacheManagementListener listener;
    private final PoiMarkerManager poiMarkerManager;

    public CleanPoiCacheTask(CacheManagementListener listener,
                             ContextWrapper contextWrapper,
                             PoiMarkerManager poiMarkerManager) {
        super(contextWrapper);
        this.listener = listener;
        this.poiMarkerManager = poiMarkerManager;
    }

    @Override
    protected Void doInBackground2(Void... params) throws Exception {
        this.poiMarkerManager.cleanPoiCache();
        return null;
    }

    @Override
    protected void onPostExecute2(Void v) {
        this.listener.poisCleaned();
        this.poiMarkerManager.reloadPois();
    }
}
