package de.galbetra.app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews in the background, through the memory and disk cache. Subclasses
 * make the bitmap in processBitmap; the cache key is String.valueOf(data).
 */
public abstract class ImageWorker {
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    protected Resources mResources;

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /** Shows the bitmap of data in imageView: at once from memory, else when loaded. */
    public void loadImage(Object data, ImageView imageView) {
        load(data, imageView, null);
    }

    /**
     * For the info window of marker, which the map draws only once: when the image has been
     * loaded, the window is shown again and then finds it in the memory cache.
     */
    public void loadImage(File file, ImageView imageView, Marker marker) {
        load(file, imageView, marker);
    }

    private void load(Object data, ImageView imageView, Marker marker) {
        if (data == null) {
            return;
        }
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(String.valueOf(data)) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, marker);
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /** Uses the cache shared by all workers of fragmentManager. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    /** If true, the tasks stop early and show nothing. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** If true, the tasks wait (e.g. while a list is flung) until it is set to false. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /** Makes the bitmap of data; runs in the background. */
    protected abstract Bitmap processBitmap(Object data);

    /** Cancels the loading into imageView, if any. */
    public static void cancelWork(ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** False if imageView is already loading data; else cancels its other loading. */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (data.equals(task.mData)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).mTask.get() : null;
    }

    public void clearCache() {
        inBackground(new Runnable() {
            @Override
            public void run() {
                mImageCache.clearCache();
            }
        });
    }

    /** Nothing to do: the disk cache writes each entry at once. */
    public void flushCache() {
    }

    public void closeCache() {
        inBackground(new Runnable() {
            @Override
            public void run() {
                mImageCache.close();
            }
        });
    }

    private void inBackground(Runnable work) {
        if (mImageCache != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(work);
        }
    }

    /** The loading image, bound to the task that loads the real one. */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> mTask;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            mTask = new WeakReference<>(task);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        private final WeakReference<ImageView> mImageView;
        private final Marker mMarker;

        BitmapWorkerTask(Object data, ImageView imageView, Marker marker) {
            mData = data;
            mImageView = new WeakReference<>(imageView);
            mMarker = marker;
        }

        /** The view, as long as it still waits for this task. */
        private ImageView getAttachedImageView() {
            ImageView imageView = mImageView.get();
            return getBitmapWorkerTask(imageView) == this ? imageView : null;
        }

        /** An info window is drawn from a copy of the view, so the view itself is not needed. */
        private boolean wanted() {
            return !isCancelled() && !mExitTasksEarly && (mMarker != null || getAttachedImageView() != null);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String key = String.valueOf(mData);
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            Bitmap bitmap = null;
            if (mImageCache != null && wanted()) {
                bitmap = mImageCache.getBitmapFromDiskCache(key);
            }
            if (bitmap == null && wanted()) {
                bitmap = processBitmap(mData);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null || mExitTasksEarly) {
                return;
            }
            ImageView imageView = getAttachedImageView();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            // Only if the next getInfoContents finds the bitmap in memory, or it would load again.
            if (mMarker != null && mMarker.isInfoWindowShown() && mImageCache != null
                    && mImageCache.getBitmapFromMemCache(String.valueOf(mData)) != null) {
                mMarker.showInfoWindow();
            }
        }
    }
}
