/*
 * Holds app-wide state for the whole process. It keeps a disk tile cache that opens on first use,
 * and two bounded in-memory caches: one of per-track Images and one of POI lists under tile keys.
 * It also tracks the recording and followed tracks, the recording flag, and the favourite track
 * ids, which are saved to shared preferences. setTrackDb must run before loadFavourites if stored
 * favourites should also be flagged on their Track objects. Otherwise only the id set is filled.
 */
package de.galbetra.app.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.Constants;
import de.galbetra.app.image.DiskLruCache;
import de.galbetra.app.image.Images;
import de.galbetra.app.poi.Poi;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.app.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LRUMap;

public class ATContext extends Application implements Constants {

    /**
     * Size cap passed when opening the tile cache: 1024 * 1024 * 50 = 52,428,800 bytes.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 50; // 50MB
    /**
     * Volatile so that the unsynchronized null check in getTilesCache sees a cache assigned inside
     * the synchronized createTileCache.
     */
    private volatile DiskLruCache tilesCache;
    private boolean isRecording = false;
    private final Set<Long> favourites = new HashSet<>();
    /**
     * Holds at most 10 entries. Adding an eleventh evicts the least recently used track, and
     * getImages then rebuilds that track's Images on its next request.
     */
    private final Map<Track, Images> images = new LRUMap<>(10);
    /**
     * Keyed by the tile keys PoiLoader builds, such as type_x_y. Holds at most 100 tiles before
     * the least recently used one is evicted.
     */
    private final Map<String, List<Poi>> poiMap = new LRUMap<>(100);
    private Track trackFollowing, trackRecording;
    private TrackDb trackDb;

    /**
     * Synchronized and re-checks for null, so that concurrent first callers open the directory
     * only once.
     */
    private synchronized void createTileCache() {
        if (tilesCache == null) {
            final File base = AppDirectoryHandler.getCacheDirectory(this);
            final File dir = new File(base, "tiles");
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            try {
                // A failed open leaves the field null, so the next getTilesCache call tries again
                // instead of failing for good.
                tilesCache = DiskLruCache.open(dir, 1, 1, DEFAULT_DISK_CACHE_SIZE);
            } catch (IOException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
                tilesCache = null;
            }
        }
    }

    /**
     * Stores ids as decimal strings because SharedPreferences holds String sets, not Long sets;
     * for example, id 42 is stored as "42". The whole set is rewritten each time, and apply writes
     * it in the background.
     */
    private void saveFavourites() {
        final SharedPreferences.Editor editor = getSharedPreferences(FAVOURITES, Context.MODE_PRIVATE).edit();
        final Set<String> set = new HashSet<>();
        for (Long favourite : favourites) {
            set.add(favourite + "");
        }
        editor.putStringSet(FAVOURITE_TRACK_IDS, set);
        editor.apply();
    }

    public void addPois(String key, List<Poi> pois) {
        this.poiMap.put(key, pois);
    }

    public void cleanPoiCache() {
        this.poiMap.clear();
    }

    public void clearImages(Track track) {
        this.images.remove(track);
    }

    /**
     * On a miss it creates the Images and stores them, so repeated calls for the same track share
     * one instance until eviction or clearImages.
     */
    public Images getImages(Track track) {
        Images result = this.images.get(track);
        if (result == null) {
            result = new Images(track);
            this.images.put(track, result);
        }
        return result;
    }

    /**
     * A recording track takes precedence over a followed one. The result is null when neither is
     * set.
     */
    public Track getLeadingDetailTrack() {
        Track result = this.trackRecording;
        if (result == null) {
            result = this.trackFollowing;
        }
        return result;
    }

    public List<Poi> getPois(String key) {
        return this.poiMap.get(key);
    }

    /**
     * Opens the cache on first use and returns null if opening failed.
     */
    public DiskLruCache getTilesCache() {
        if (this.tilesCache == null) {
            createTileCache();
        }
        return this.tilesCache;
    }

    public TrackDb getTrackDb() {
        return trackDb;
    }

    public Track getTrackFollowing() {
        return this.trackFollowing;
    }

    public Track getTrackRecording() {
        return this.trackRecording;
    }

    public boolean isFavourite(Long id) {
        return this.favourites.contains(id);
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    /**
     * Load the list of favourite track ids.
     */
    public void loadFavourites() {
        final SharedPreferences prefs = getSharedPreferences(FAVOURITES, Context.MODE_PRIVATE);
        // Long.valueOf throws NumberFormatException on an entry that is not a number. Loading adds
        // to the current set and does not clear it first.
        final Set<String> set = prefs.getStringSet(FAVOURITE_TRACK_IDS, new HashSet<String>());
        for (String entry : set) {
            final Long id = Long.valueOf(entry);
            this.favourites.add(id);
            final TrackDb trackDb = getTrackDb();
            // With no TrackDb set yet, only the ids are remembered and no Track is flagged.
            if (trackDb != null) {
                final Track track = trackDb.getTrack(id);
                if (track != null) {
                    track.setFavourite(true);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installs the handler for every thread in the process, so uncaught exceptions anywhere
        // reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    }

    /**
     * Only drops the reference, so the next getTilesCache call opens the tile directory again.
     */
    public void resetTilesCache() {
        this.tilesCache = null;
    }

    /**
     * Persists the full set after every change, so a call with an already present or absent id
     * still writes the preferences.
     */
    public void setFavourite(Long id, boolean favourite) {
        if (favourite) {
            this.favourites.add(id);
        } else {
            this.favourites.remove(id);
        }
        saveFavourites();
    }

    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public void setTrackDb(TrackDb trackDb) {
        this.trackDb = trackDb;
    }

    public void setTrackFollowing(Track trackFollowing) {
        // Drops any cached Images for the new track so that a fresh instance is built on the next
        // getImages call.
        this.images.remove(trackFollowing);
        this.trackFollowing = trackFollowing;
    }

    public void setTrackRecording(Track trackRecording) {
        this.images.remove(trackRecording);
        this.trackRecording = trackRecording;
    }
}
