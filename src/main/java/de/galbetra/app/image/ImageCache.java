package de.galbetra.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import de.galbetra.app.AppDirectoryHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Memory cache and disk cache of the bitmaps of an ImageWorker. One instance per FragmentManager
 * is kept in a retained headless fragment. The disk cache is opened when first needed.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private final File mDiskCacheDir;
    private final LruCache<String, Bitmap> mMemoryCache;
    private DiskLruCache mDiskCache;

    private ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            /** In kilobytes. */
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    /** Returns the cache kept for fm, creating it with params if there is none yet. */
    public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        if (fragment.cache == null) {
            fragment.cache = new ImageCache(params);
        }
        return fragment.cache;
    }

    /** Opens the disk cache if it is not open; null if that fails. */
    synchronized DiskLruCache initDiskCache() {
        if (mDiskCache == null) {
            try {
                mDiskCache = DiskLruCache.open(mDiskCacheDir, 1, 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                Log.e(TAG, "initDiskCache", e);
            }
        }
        return mDiskCache;
    }

    /** Stores bitmap under data in memory and, if not there yet, on disk. */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        mMemoryCache.put(data, bitmap);
        DiskLruCache disk = initDiskCache();
        if (disk == null) {
            return;
        }
        try {
            String key = hashKeyForDisk(data);
            DiskLruCache.Editor editor = disk.get(key) == null ? disk.edit(key) : null;
            if (editor != null) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, editor.newOutputStream(0))) {
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "addBitmapToCache", e);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    /** Reads the bitmap of data from disk; null if it is not there. Not on the UI thread. */
    public Bitmap getBitmapFromDiskCache(String data) {
        DiskLruCache disk = initDiskCache();
        if (disk == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = disk.get(hashKeyForDisk(data));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "getBitmapFromDiskCache", e);
            return null;
        }
    }

    /**
     * No pool of evicted bitmaps is kept (an evicted bitmap may still be shown, so decoding into
     * it could overwrite a visible image); the decoder then allocates a new bitmap.
     */
    Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        return null;
    }

    /** Empties the memory cache and the disk cache. Not on the UI thread. */
    public synchronized void clearCache() {
        mMemoryCache.evictAll();
        if (initDiskCache() != null) {
            try {
                mDiskCache.delete();
            } catch (IOException e) {
                Log.e(TAG, "clearCache", e);
            }
            mDiskCache = null;
        }
    }

    /** Closes the disk cache; it is opened again when next needed. */
    public synchronized void close() {
        if (mDiskCache != null) {
            mDiskCache.close();
            mDiskCache = null;
        }
    }

    private static String hashKeyForDisk(String data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where and how large the caches are. */
    public static class ImageCacheParams {
        private final File diskCacheDir;
        private int memCacheSize = 1024 * 5; // 5MB in kilobytes

        public ImageCacheParams(Context context, String diskCacheDirName) {
            diskCacheDir = new File(AppDirectoryHandler.getCacheDirectory(context), diskCacheDirName);
        }

        /** Sets the memory cache to percent (0.01 to 0.8) of the maximum heap. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /** Keeps the cache of its FragmentManager across configuration changes. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        public RetainFragment() {
            setRetainInstance(true);
        }
    }
}
