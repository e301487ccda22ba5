/*
 * Wraps a URL-based tile provider with a disk cache. getTile first looks for the tile bytes in a
 * DiskLruCache taken from the app context, and only on a miss or read error asks the wrapped
 * provider, then stores what it fetched. Entries are keyed by map id and tile coordinates, so
 * tiles of different maps stay apart. With no cache in the context, every call goes straight to
 * the wrapped provider. cacheTile reuses the fetch-and-store path to prefetch tiles.
 */
package de.galbetra.app.tiles;

import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.galbetra.app.image.DiskLruCache;
import de.galbetra.app.util.ContextWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CachedTileProvider implements TileProvider {

    /**
     * Cached bytes are rebuilt as 256x256 tiles, the size the wrapped providers are constructed
     * with; BUFFER_SIZE is the chunk size for copying cache streams.
     */
    private static final int TILE_WIDTH = 256, TILE_HEIGHT = 256, BUFFER_SIZE = 16384;

    private final ATTileProvider tileProvider;
    private final ContextWrapper context;


    public CachedTileProvider(ATTileProvider tileProvider, ContextWrapper context) {

        this.tileProvider = tileProvider;
        this.context = context;
    }


    private String getTileFilename(int x, int y, int z) {

        // For map id osm and x=34, y=22, z=6 the key is osm_6_34_22.png.
        return tileProvider.getMapId() + "_" + z + "_" + x + "_" + y + ".png";
    }


    /**
     * Returns null on a miss or any IOException, so getTile falls back to the network.
     */
    private byte[] readTileImageFromCache(int x, int y, int z) {

        DiskLruCache cache = context.getATContext().getTilesCache();
        if (cache == null) return null;
        String filename = getTileFilename(x, y, z);
        BufferedInputStream bis = null;
        ByteArrayOutputStream buffer = null;
        try {
            DiskLruCache.Snapshot snapshot = cache.get(filename);
            if (snapshot == null) return null;
            InputStream is = snapshot.getInputStream(0);
            bis = new BufferedInputStream(is);
            buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[BUFFER_SIZE];
            while ((nRead = bis.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "Error loading tile " + e.getMessage(), e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {}
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {}
            }
        }
        return null;
    }


    private Tile readTileImageFromWeb(int x, int y, int z) {

        String filename = getTileFilename(x, y, z);
        OutputStream os = null;
        Tile tile = null;
        try {
            tile = tileProvider.getTile(x, y, z);
            DiskLruCache cache = context.getATContext().getTilesCache();
            if (tile == null || cache == null) {
                return tile;
            }
            DiskLruCache.Snapshot snapshot = cache.get(filename);
            // Another call may have stored this tile since the first lookup; the existing entry is
            // then kept and only its snapshot stream is closed.
            if (snapshot != null) {
                snapshot.getInputStream(0).close();
            } else {
                DiskLruCache.Editor editor = cache.edit(filename);
                // edit returns null while another edit of the same key is open, so the tile is
                // handed back without being stored.
                if (editor == null) return tile;
                os = editor.newOutputStream(0);
                os.write(tile.data);
                editor.commit();
                os.close();
            }

            return tile;
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "Error loading tile " + e.getMessage(), e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {}
            }
        }
        // On an IOException only the caching failed; a fetched tile is still returned.
        return tile;
    }


    public void cacheTile(int x, int y, int z) {

        DiskLruCache cache = context.getATContext().getTilesCache();
        if (cache == null) return;
        String filename = getTileFilename(x, y, z);
        try {
            DiskLruCache.Snapshot snapshot = cache.get(filename);
            // Only missing tiles are fetched, and the returned tile is dropped because only the
            // cache write matters here.
            if (snapshot == null) {
                readTileImageFromWeb(x, y, z);
            }
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "Error loading tile " + e.getMessage(), e);
        }
    }


    @Override
    public Tile getTile(int x, int y, int z) {

        byte[] tileImage = readTileImageFromCache(x, y, z);
        if (tileImage == null) return readTileImageFromWeb(x, y, z);
        return new Tile(TILE_WIDTH, TILE_HEIGHT, tileImage);
    }


    public ATTileProvider getTileProvider() {

        return tileProvider;
    }

}
