package de.galbetra.app.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackSaveTask;
import de.galbetra.app.trackdb.Wpt;

import java.io.File;

/**
 * Pages through the images of a track, opened at a grid position or at an image name. The edit
 * menu renames or discards the image shown.
 */
public class ImageDetailActivity extends GalbetraActivity implements ImageDialogListener {

    private ViewPager pager;
    private ImageFetcher imageFetcher;
    private Track track;
    private Images images;
    private File editFile;

    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    /**
     * Saves the changed waypoint links, unless the track is being recorded, and rebuilds the
     * pages. Closes when no image is left.
     */
    private void imagesChanged() {
        boolean recording = track.equals(getATContext().getTrackRecording()) && getATContext().isRecording();
        if (track.isOwnTrack() && !recording) {
            new TrackSaveTask(this, false, null).execute(track);
        }
        pager.getAdapter().notifyDataSetChanged();
        if (images.getImageSize(this) == 0) {
            finish();
        }
    }

    @Override
    public void imageChanged(Track track, File imageFile) {
        // ImageDialog only renamed the file; the waypoint takes the new title and file name.
        Wpt wpt = images.getImageWpt(editFile.getName());
        if (wpt != null) {
            wpt.name = imageFile.getName().replace(".jpg", "");
            wpt.link = imageFile.getName();
        }
        images.resetImages();
        imagesChanged();
    }

    @Override
    public void imageDeleted(Track track, File imageFile) {
        Wpt wpt = images.getImageWpt(imageFile.getName());
        if (wpt != null) {
            wpt.link = null;
        }
        images.removeImage(imageFile);
        imagesChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        // A track not in the database is the recording, as in ImageDetailFragment.
        track = getATContext().getTrackDb().getTrack(getIntent().getLongExtra(IMAGE_INTENT_TRACKID, Long.MIN_VALUE));
        if (track == null) {
            track = getATContext().getTrackRecording();
        }
        images = getATContext().getImages(track);

        // Images at half the longer screen side, cached apart from the thumbnails.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageFetcher = new ImageFetcher(this, Math.max(metrics.widthPixels, metrics.heightPixels) / 2);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f);
        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        pager = (ViewPager) findViewById(R.id.imagePager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return images.getImageSize(ImageDetailActivity.this);
            }

            @Override
            public Fragment getItem(int position) {
                return ImageDetailFragment.newInstance(track, images.getImageUrl(position, ImageDetailActivity.this));
            }

            // All pages are built again after a rename or discard.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        int position = getIntent().getIntExtra(IMAGE_INTENT_IMAGE_POS, -1);
        if (position < 0) {
            position = images.getImagePosition(getIntent().getStringExtra(IMAGE_INTENT_IMAGE_NAME), this);
        }
        pager.setCurrentItem(position);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageFetcher.closeCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit && images.getImageSize(this) > 0) {
            editFile = images.getImageFile(pager.getCurrentItem(), this);
            ImageDialog.editImage(this, track, editFile, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }
}
