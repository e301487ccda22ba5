package de.galbetra.app.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A simple subclass of {@link ImageResizer} that loads and resizes images from a file path.
 */
public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";

    /**
     * Initialize providing a single target image size (used for both width and height);
     *
     * @param context
     * @param imageSize
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    /**
     * A null path gives a null bitmap without touching the decoder.
     */
    private Bitmap processBitmap(String url) 
    {
        return url != null ? decodeSampledBitmapFromFile(url, mImageWidth, mImageHeight, getImageCache()) : null;
    }
    
    /**
     * The main process method, which will be called by the ImageWorker in the AsyncTask background
     * thread.
     *
     * @param data The data to load the bitmap, in this case, a file path
     * @return The loaded and resized bitmap
     */
    @Override
    protected Bitmap processBitmap(Object data) {

        // String.valueOf returns String, so this call binds to the private String overload and
        // does not recurse into itself.
        return processBitmap(String.valueOf(data));
    }
}
