/*
 * Prefetches map tiles in the background for a visible area. It converts the bounds' corners to
 * tile coordinates at the rounded zoom, then caches every tile covering that area at the next
 * three zoom levels through CachedTileProvider.cacheTile. The progress bar's maximum is set to the
 * precomputed total, and each cached tile publishes the running count. Completion hides the bar
 * and shows a toast.
 */
package de.galbetra.app.tiles;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;

import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;
import de.galbetra.app.util.LatLngConverter;

public class MapAreaDownloader extends ExceptionHandlingAsyncTask<Void, Integer, Void> {

    private final LatLngBounds latLngBounds;
    private final CachedTileProvider tileProvider;
    private final float zoom;
    private final ProgressBar progressBar;

    public MapAreaDownloader(final LatLngBounds latLngBounds, float zoom, CachedTileProvider tileProvider, ContextWrapper context, ProgressBar progressBar) {

        super(context);
        this.latLngBounds = latLngBounds;
        this.zoom = zoom;
        this.tileProvider = tileProvider;
        this.progressBar = progressBar;

    }


    /**
     * Counts the tiles the download loop will visit by repeating its range doubling; the arguments
     * are copies, so the caller's values stay unchanged. For x 10..11, y 5..5 and zoom levels 13
     * to 15, the counts are 4x2, 8x4 and 16x8, 168 in all.
     */
    private int calculateMaxTiles(int xLow, int xHigh, int yLow, int yHigh, int zLow, int zHigh) {

        int max = 0;
        for (int z = zLow; z <= zHigh; ++z) {
            // Each tile splits into a 2x2 block at the next zoom, so the range [low, high] becomes
            // [2*low, 2*high+1].
            xLow = xLow * 2;
            xHigh = xHigh * 2 + 1;
            yLow = yLow * 2;
            yHigh = yHigh * 2 + 1;
            int countX = xHigh - xLow + 1;
            int countY = yHigh - yLow + 1;
            max += countX * countY;
        }
        return max;
    }


    @Override
    protected Void doInBackground2(Void... params) throws Exception {

        int zoomRounded = Math.round(zoom);
        LatLngConverter latLngConverter = new LatLngConverter();
        int xHigh = latLngConverter.getXTile(latLngBounds.northeast, zoomRounded);
        int yHigh = latLngConverter.getYTile(latLngBounds.northeast, zoomRounded);
        int xLow = latLngConverter.getXTile(latLngBounds.southwest, zoomRounded);
        int yLow = latLngConverter.getYTile(latLngBounds.southwest, zoomRounded);

        // The two corners may yield either order, so low and high are normalized before any
        // doubling.
        int xLowTmp = xLow;
        xLow = Math.min(xLowTmp, xHigh);
        xHigh = Math.max(xLowTmp, xHigh);
        int yLowTmp = yLow;
        yLow = Math.min(yLowTmp, yHigh);
        yHigh = Math.max(yLowTmp, yHigh);

        // The current zoom level itself is not fetched; only the three deeper levels are cached.
        int zLowCache = zoomRounded + 1;
        int zHighCache = zoomRounded + 3;

        int maxTiles = calculateMaxTiles(xLow, xHigh, yLow, yHigh, zLowCache, zHighCache);
        int tileCount = 0;
        progressBar.setMax(maxTiles);
        for (int z = zLowCache; z <= zHighCache; ++z) {
            xLow = xLow * 2;
            xHigh = xHigh * 2 + 1;
            yLow = yLow * 2;
            yHigh = yHigh * 2 + 1;
            for (int x = xLow; x <= xHigh; ++x) {
                for (int y = yLow; y <= yHigh; ++y) {
                    tileProvider.cacheTile(x, y, z);
                    publishProgress(++tileCount);
                }
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute2(Void param) {

        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(getContext().getActivityContext(), R.string.download_map_finished_toast, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {

        progressBar.setProgress(values[0]);
    }
}
