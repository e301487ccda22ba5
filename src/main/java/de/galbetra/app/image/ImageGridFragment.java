/*
 * Shows the images of one track as a thumbnail grid and keeps the grid in step with image and
 * waypoint changes. The track comes from the fragment's arguments and is resolved once by
 * getTrack. The ImageAdapter reads its count and image urls from the ATContext image list for that
 * track. Thumbnails load through the image fetcher of the host DetailActivity, which this fragment
 * sizes after the first layout and pauses, flushes and closes along with its own lifecycle.
 * Waypoint callbacks add or remove the matching image file, and tapping a cell opens
 * ImageDetailActivity for that position. The host must be both a GalbetraActivity and a
 * DetailActivity, since the two getters cast it to each.
 */
package de.galbetra.app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.detail.DetailActivity;
import de.galbetra.app.detail.WayPointDialogListener;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.tracking.TrackingListener;
import de.galbetra.app.util.AndroidUtils;

import java.io.File;

/**
 * Constants supplies the argument keys and the request code used unqualified below.
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener, TrackingListener, WayPointDialogListener, Constants {
    private static final String TAG = "ImageGridFragment";
    /**
     * Gap between thumbnails in pixels, read from resources in onCreate and used in the column
     * calculation.
     */
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    /**
     * Cached track, filled lazily by getTrack and replaced by continueTrackRecording.
     */
    private Track track;

    public ImageGridFragment() {}
    
    private ATContext getATContext()
    {
    	return ((GalbetraActivity)getActivity()).getATContext();
    }

    private DetailActivity getDetailActivity()
    {
    	return (DetailActivity)getActivity();
    }
    
    /**
     * Looks the track up by the IMAGE_INTENT_TRACKID argument and caches it. With no TrackDb, or
     * no track of that id, it falls back to the track being recorded, which may itself be null; in
     * that case a later call tries the lookup again.
     */
    private Track getTrack()
    {
    	if(this.track == null)
    	{
	    	// Track für den die Bilder angezeigt werden
	    	long trackId = this.getArguments().getLong(IMAGE_INTENT_TRACKID);
	    	TrackDb trackDb = this.getATContext().getTrackDb();
	    	if(trackDb != null)
	    	{
		    	this.track = trackDb.getTrack(trackId);
	    	}
	    	// Wenn Track = null, dann wurde der gerade aufgezeichnete Track übergeben
	    	if(this.track == null)
	    	{
	    		this.track = this.getATContext().getTrackRecording();
	    	}
    	}
    	return this.track;
    }
    
    /**
     * Registers a new image file with the track's image list and redraws the grid; the adapter
     * reads from that same list each time.
     */
    public void addImage(File image)
    {
    	this.getATContext().getImages(this.getTrack()).addImage(image);
    	this.mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Replaces the cached track so later lookups use the continued recording; the adapter keeps
     * the track it captured when it was built.
     */
    @Override
    public void continueTrackRecording(Track track)
    {
		// Wenn Recording fortgeführt wird, dann kann in jedem Fall dieser Track verwendet werden
    	this.track = track;
    }
    
    /**
     * Reads the IMAGE_INTENT_IS_RECORDING argument, false when the key is absent.
     */
    public boolean isRecordingFragment()
    {
    	return this.getArguments().getBoolean(IMAGE_INTENT_IS_RECORDING, false);
    }
    
    /**
     * Only results with REQUEST_CODE_IMAGE_DETAIL are handled: the host DetailActivity is told to
     * refresh its waypoints for the cached track.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) 
    {
     	// Rückkehr aus der Detailansicht der Bilder
     	if(requestCode == REQUEST_CODE_IMAGE_DETAIL) 
     	{
     		this.getDetailActivity().refreshWaypoints(this.track);
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mImageThumbSpacing = this.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        // Built here, before onCreateView, because the view code attaches it. Its constructor
        // already resolves the track through getTrack, so the arguments must be set by now.
        this.mAdapter = new ImageAdapter(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate and locate the main GridView
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        final GridView mGridView = (GridView) v.findViewById(R.id.gridView);

        // Set up the adapter
        mGridView.setEmptyView(v.findViewById(R.id.emptyView));
        
        // With zero images the grid shows emptyView in its place.
        mGridView.setAdapter(mAdapter);
        // Set up the listeners
        mGridView.setOnItemClickListener(this);
        // Any state other than fling clears the fetcher's pause flag, so thumbnails queued while
        // scrolling get loaded.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Resume fetcher unless flinging
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    getDetailActivity().getImageFetcher().setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Listener für Fertigstellung des Layout
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {

            // Runs after layout, when the grid's width is known. While no item height is set, it
            // fits as many whole columns as one thumbnail width plus spacing allows, and gives
            // each cell the resulting column width minus spacing as its height.
            @Override
            @TargetApi(VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() 
            {
                if(mAdapter.getItemHeight() == 0) 
                {
                    // Ermitteln wieviele Spalten möglich sind
                    final int filled = (int) Math.floor(mGridView.getWidth() / (getDetailActivity().getImageFetcher().getImageWidth() + ImageGridFragment.this.mImageThumbSpacing));
                    // Example: width 1080, thumbnail width 200, spacing 8 gives 1080 / 208 = 5
                    // columns and an item height of 1080 / 5 - 8 = 208. A width of 0 before layout
                    // gives 0 columns; the listener then stays registered and retries on the next
                    // layout.
                    if(filled > 0) 
                    {
                        // Breite der Spalte berechnen
                        final int width = mGridView.getWidth() / filled - ImageGridFragment.this.mImageThumbSpacing;
                        // setItemHeight also resizes the fetcher's target, so later decodes match
                        // the cell size.
                        mAdapter.setItemHeight(width);
                        // Listener wieder deaktivieren
                        if (AndroidUtils.hasJellyBean()) {
                            // Removed once a height is set, so the calculation runs only once; the
                            // older method name covers releases before Jelly Bean.
                            mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } 
                        else {
                            mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Closes the cache of the fetcher that the host activity owns and that serves this grid's
     * thumbnails.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        getDetailActivity().getImageFetcher().closeCache();
    }

    /**
     * The item id equals the position (see getItemId) and is passed as IMAGE_INTENT_IMAGE_POS
     * along with the track id; the host activity starts the detail screen with
     * REQUEST_CODE_IMAGE_DETAIL.
     */
    @Override
    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
    	Intent intent = new Intent(this.getActivity(), ImageDetailActivity.class);
        intent.putExtra(IMAGE_INTENT_IMAGE_POS, (int) id);
    	intent.putExtra(IMAGE_INTENT_TRACKID, this.getTrack().getTrackId());
    	this.getDetailActivity().startActivityForResult( intent, REQUEST_CODE_IMAGE_DETAIL);
    }

    /**
     * Leaves the fetcher unpaused but flagged to exit its tasks early, then flushes its cache;
     * onResume clears the exit flag again.
     */
    @Override
    public void onPause() 
    {
        super.onPause();
        getDetailActivity().getImageFetcher().setPauseWork(false);
        getDetailActivity().getImageFetcher().setExitTasksEarly(true);
        getDetailActivity().getImageFetcher().flushCache();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        getDetailActivity().getImageFetcher().setExitTasksEarly(false);
        // Rebinds the visible cells so getView issues loadImage for each of them again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void recordingStopped(File exportFile)
    {
    	// nicht relevant
    }

	@Override
	public void refreshWaypoints(Track track) 
	{
		// Neuladen erzwingen
		mAdapter.notifyDataSetChanged();
	}

    /**
     * Resets the track's image list and redraws the grid from it.
     */
    public void resetImages()
    {
    	this.getATContext().getImages(this.getTrack()).resetImages();
    	this.mAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Only redraws; getCount reads the image list of the adapter's track afresh.
	 */
	@Override
	public void trackDeleted(Track track) 
	{
		this.mAdapter.notifyDataSetChanged();
	}

	@Override
	public void trackpointAdded(Track track, TrackPoint nextTrackpoint) 
	{
		// nicht relevant
	}
	
	/**
	 * Only waypoints with a link carry an image, and events for other tracks are ignored. The
	 * image file is derived from the app's track directory and the waypoint, added to the list,
	 * and the grid redrawn.
	 */
	@Override
	public void waypointAdded(Track track, Wpt wpt) {
		// Bild zu dem Wpt hinzufügen, wenn es mit dem angezeigten Track übereinstimmt
		if(wpt.link != null && this.getTrack().equals(track))
		{
			this.getATContext().getImages(this.getTrack()).addImage(this.getTrack().getImageFile(AppDirectoryHandler.getTrackDir(this.getContext()), wpt));
			this.mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void waypointChanged(Track track, Wpt oldWpt, Wpt newWpt) {
		// nicht relevant
	}

	/**
	 * Mirror of waypointAdded: the file derived the same way is removed from the list.
	 */
	@Override
	public void waypointDeleted(Track track, Wpt wpt) 
	{
		// Bild löschen, wenn es mit dem angezeigten Track übereinstimmt
		if(wpt.link != null && this.getTrack().equals(track))
		{
			this.getATContext().getImages(this.getTrack()).removeImage(track.getImageFile(AppDirectoryHandler.getTrackDir(this.getContext()), wpt));
			this.mAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * The main adapter that backs the GridView.
     */
    private class ImageAdapter extends BaseAdapter 
    {
        private final Context mContext;
        /**
         * Track fixed when the adapter is built in onCreate; every count, url and load goes
         * through its image list.
         */
        private final Track track;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        /**
         * Cell height in pixels; 0 until the first layout pass sets it, which is the state
         * onGlobalLayout checks for.
         */
        private int mItemHeight = 0;
        private int mActionBarHeight = 0;

        public ImageAdapter(Context context) 
        {
            super();
            this.mContext = context;
            this.track = getTrack();
            this.mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

            // Berechnen der ActionBar Höhe
            TypedValue tv = new TypedValue();
            if (this.mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                this.mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }

        /**
         * The count is read from the image list on each call, so notifyDataSetChanged is enough to
         * show additions and removals.
         */
        @Override
        public int getCount()
        {
            return ImageGridFragment.this.getATContext().getImages(track).getImageSize(ImageGridFragment.this.getContext());
        }

        @Override
        public Object getItem(int position)
        {
            return ImageGridFragment.this.getATContext().getImages(track).getImageUrl(position, ImageGridFragment.this.getContext());
        }

        /**
         * Höhe eines Bildes
         */
        public int getItemHeight()
        {
        	return this.mItemHeight; 
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Creates a RecyclingImageView cropped to fill its cell for a new cell, or reuses the
         * recycled view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) 
        {
            ImageView imageView;
            if(convertView == null) 
            {
                imageView = new RecyclingImageView(this.mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(this.mImageViewLayoutParams);
            }
            // Ansonsten ImageView wiederverwenden
            else 
            {
                imageView = (ImageView) convertView;
            }
            // Check the height matches our calculated column width
            if(imageView.getLayoutParams().height != this.mItemHeight) {
                // Views still carrying an older height get the current params; for example a view
                // made before layout has height MATCH_PARENT (-1), which differs from 208 once
                // that height is set.
                imageView.setLayoutParams(this.mImageViewLayoutParams);
            }
            // The fetcher loads the file url for this position into the view.
            getDetailActivity().getImageFetcher().loadImage(ImageGridFragment.this.getATContext().getImages(track).getImageUrl(position, ImageGridFragment.this.getContext()), imageView);
            return imageView;
        }

        /**
         * Ids are the positions, as getItemId returns them.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height) 
        {
            // A repeated call with the same height returns at once, so no redraw is triggered.
            if (height == this.mItemHeight) {
                return;
            }
            // The new layout params carry the height, the fetcher's target size follows it, and
            // notifyDataSetChanged makes getView apply the new params.
            this.mItemHeight = height;
            this.mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.mItemHeight);
            getDetailActivity().getImageFetcher().setImageSize(height);
            this.notifyDataSetChanged();
        }
    }
}
