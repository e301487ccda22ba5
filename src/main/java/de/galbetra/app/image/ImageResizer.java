package de.galbetra.app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps sampled down towards mImageWidth and mImageHeight. It reuses cached bitmaps
 * through inBitmap where possible.
 */
public class ImageResizer extends ImageWorker {
    private static final String TAG = "ImageResizer";
    int mImageWidth;
    int mImageHeight;

    /**
     * Low level function used to calculate a sample size for use in {@link #decodeSampledBitmapFromDescriptor} or
     * {@link #decodeSampledBitmapFromResource}.
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 1, so an image within the limits keeps its full size. The result is a power of two.
        int inSampleSize = 1;

        // Example: 4000 x 4000, both limits 200. The factor grows 2, 4, 8, 16, 32 and stops once
        // 4000 / 32 = 125 is no longer above 200.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            while((height / inSampleSize) > reqHeight && (width / inSampleSize) > reqWidth ) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decode and sample down a bitmap from a file descriptor to the requested width and height.
     *
     * @param fileDescriptor   The file descriptor to read from
     * @param reqWidth   The requested width of the resulting bitmap
     * @param reqHeight  The requested height of the resulting bitmap
     * @param cache      The ImageCache used to find candidate bitmaps for use with inBitmap
     * @return A bitmap sampled down from the original with the same aspect ratio
     */
    public static Bitmap decodeSampledBitmapFromDescriptor( final FileDescriptor fileDescriptor, final int reqWidth, final int reqHeight, final ImageCache cache)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The sample
        // size depends on them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Try to use inBitmap
        addInBitmapOptions(options, cache);

        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }
    
    /**
     * Decode and sample down a bitmap from a file to the requested width and height,
     * rotated according to its EXIF orientation.
     *
     * @param url        The path of the image file
     * @param reqWidth   The requested width of the resulting bitmap
     * @param reqHeight  The requested height of the resulting bitmap
     * @param cache      The ImageCache used to find candidate bitmaps for use with inBitmap
     * @return A bitmap sampled down from the original with the same aspect ratio
     */
    static Bitmap decodeSampledBitmapFromFile(String url, final int reqWidth, final int reqHeight, final ImageCache cache) 
    {
    	BitmapFactory.Options options;
    	
    	// Determine the degrees of rotation you need for the bitmap to display correctly.
    	int degrees = 0;
    	options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	// Bounds pass. If the file cannot be decoded, the out dimensions stay unset.
    	BitmapFactory.decodeFile(url, options);
    	try 
    	{
            // A failure to read EXIF is only logged. The image is then shown unrotated.
            ExifInterface exif = new ExifInterface(url);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) 
            {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;

            case ExifInterface.ORIENTATION_NORMAL:
                break;
            }
        } 
        catch (IOException e) 
        {
            Log.e(TAG, e.getMessage(), e);
        }

    	// Calculate inSampleSize
    	options.inSampleSize = ImageResizer.calculateInSampleSize(options, reqWidth, reqHeight);
        
        // Try to use inBitmap
        ImageResizer.addInBitmapOptions(options, cache);

        // Create a matrix for any rotation
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        
    	// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        
        InputStream is = null;
        Bitmap bm = null;
        
        try 
        {
        	is = new FileInputStream(new File(url));
        	bm = BitmapFactory.decodeStream(is, null, options);
        	// The rotated copy is the bitmap returned. A degrees value of 0 keeps the orientation.
        	// A file that is no image decodes to null, which is returned as such.
        	if (bm != null) {
        		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        	}
        } 
        catch (FileNotFoundException e)
        {
            Log.e(TAG, e.getMessage(), e);
        	// On this path the image is decoded without rotation.
        	bm = BitmapFactory.decodeFile(url, options);
        } 
        finally
        {
        	if(is != null)
        	try 
        	{
        		is.close();
			} 
        	catch (IOException e) 
			{
				Log.e(TAG, e.getMessage(), e);
			}
        }
    	
        return bm;
    }

    /**
     * Decode and sample down a bitmap from resources to the requested width and height.
     *
     * @param res        The resources object containing the image data
     * @param resId      The resource id of the image data
     * @param reqWidth   The requested width of the resulting bitmap
     * @param reqHeight  The requested height of the resulting bitmap
     * @param cache      The ImageCache used to find candidate bitmaps for use with inBitmap
     * @return A bitmap sampled down from the original with the same aspect ratio
     */
    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, ImageCache cache) 
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageResizer.calculateInSampleSize(options, reqWidth, reqHeight);

        // Try to use inBitmap
        ImageResizer.addInBitmapOptions(options, cache);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Try to find a bitmap to use for inBitmap.
     *
     * @param options
     * @param cache The ImageCache used to find candidate bitmaps for use with inBitmap
     */
    @TargetApi(VERSION_CODES.HONEYCOMB)
    private static void addInBitmapOptions(BitmapFactory.Options options, ImageCache cache) 
    {
        // inBitmap only works with mutable bitmaps so force the decoder to return mutable bitmaps.
        options.inMutable = true;

        // inMutable is set even without a cache. This keeps decoded bitmaps fit to be reused
        // through inBitmap later.
        if (cache != null) 
        {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

            if (inBitmap != null) 
            {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Initialize providing a single target image size (used for both width and height);
     *
     * @param context
     * @param imageSize
     */
    ImageResizer(Context context, int imageSize) {
        super(context);
        this.setImageSize(imageSize);
    }
    
    /**
     * Initialize providing a target image width and height.
     *
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        this.setImageSize(imageWidth, imageHeight);
    }

    /**
     * resId is a resource id decoded from mResources at the current target size.
     */
    private Bitmap processBitmap(int resId) {
        return decodeSampledBitmapFromResource(this.mResources, resId, this.mImageWidth, this.mImageHeight, this.getImageCache());
    }
    
    private void setImageSize(int width, int height) {
        this.mImageWidth = width;
        this.mImageHeight = height;
    }
    
    public int getImageWidth() { 
    	return this.mImageWidth;
    }
    
	/**
	 * The main processing method. This happens in a background thread. The
	 * work done here will be attached to the view and cached. This is the
	 * place to process bitmaps.
	 * 
	 * @param data
	 *            The data to identify which image to process, as provided by
	 *            {@link ImageWorker#loadImage(Object, ImageView)}
	 * @return The processed bitmap
	 */
	@Override
	protected Bitmap processBitmap(Object data) 
	{
		// Expects data to be a resource id as text. Anything non-numeric makes Integer.parseInt
		// throw NumberFormatException.
		return this.processBitmap(Integer.parseInt(String.valueOf(data)));
	}

    /**
     * Set the target image size (width and height will be the same)
     *
     * @param size
     */
    public void setImageSize(int size) {
        this.setImageSize(size, size);
    }
}
