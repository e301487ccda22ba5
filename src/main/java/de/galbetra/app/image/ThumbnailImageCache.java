/*
 * Builds the thumbnail ImageFetcher: sized from the thumbnail dimension resource, showing a
 * placeholder while loading, and backed by an ImageCache in the "thumbs" directory.
 */
package de.galbetra.app.image;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import de.galbetra.app.R;

public class ThumbnailImageCache {

	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final int MESSAGE_INIT_DISK_CACHE = 1;

	public static ImageCache.ImageCacheParams getImageCacheParams(Context context) {
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context,
				IMAGE_CACHE_DIR);
		// Sets the cache parameters' memory-cache size percent to 0.25.
		cacheParams.setMemCacheSizePercent(0.25f);
		return cacheParams;
	}

	public static ImageFetcher getImageFetcher(FragmentActivity activity) {
		final int imageThumbSize = activity.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);

		ImageFetcher imageFetcher = new ImageFetcher(activity, imageThumbSize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo);

		// The cache is attached through the activity's support fragment manager.
		imageFetcher.addImageCache(activity.getSupportFragmentManager(),
				getImageCacheParams(activity));
		return imageFetcher;
	}
}
