package de.galbetra.app.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;

/**
 * Shows one image of a track together with its stored caption. Create it through newInstance so
 * that the "TRACKID" and image-url arguments are present.
 */
public class ImageDetailFragment extends Fragment implements Constants 
{
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private String imageUrl;
    private ImageView imageView;
    private TextView imageText;

    private ATContext getATContext()
    {
    	return ((GalbetraActivity)getActivity()).getATContext();
    }
    
    /**
     * Reads the track again on every call and caches nothing, so the result follows the database
     * and the current recording.
     */
    private Track getTrack()
    {
    	// Track für das das Bild angezeigt wird
    	long trackId = this.getArguments().getLong(IMAGE_INTENT_TRACKID);
    	Track track = this.getATContext().getTrackDb().getTrack(trackId);
 		// Wenn Track = null, dann wurde der gerade aufgezeichnete Track übergeben
     	if(track == null)
     	{
     		// A track id not found in the database is taken to mean the track being recorded, so
     		// the caption comes from that track's images.
     		track = this.getATContext().getTrackRecording();
     	}
 		return track;
    }
    
    /**
     * The track must be non-null because its id is read at once. Only the id goes into the
     * arguments, and the track is looked up again later.
     */
    public static ImageDetailFragment newInstance(Track track, String imageUrl) 
    {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putLong(IMAGE_INTENT_TRACKID, track.getTrackId());
        f.setArguments(args);
        return f;
    }

    /**
     * Needs the views from onCreateView, so it is called only from onActivityCreated onwards.
     */
    private void updateText()
    {
    	String text = this.getATContext().getImages(this.getTrack()).getImageText(this.imageUrl);
    	if(text.trim().length() > 0)
    	{
    		this.imageText.setText(text);
    		this.imageText.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		// INVISIBLE rather than GONE, so the caption keeps its space and the layout does not
    		// shift between images with and without text.
    		this.imageText.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Loads the image given by the url from the extras into the ImageView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        // Use the parent activity to load the image asynchronously into the ImageView
        if (ImageDetailActivity.class.isInstance(this.getActivity())) 
        {
            ((ImageDetailActivity) this.getActivity()).getImageFetcher().loadImage(this.imageUrl, this.imageView);
        }
        
        // Runs after onCreateView, so imageText already exists at this point.
        this.updateText();

        // Pass clicks on the ImageView to the parent activity to handle
        if (View.OnClickListener.class.isInstance(this.getActivity())) 
        {
            // The click goes to the activity only if it implements the listener. Otherwise the
            // image takes no clicks.
            this.imageView.setOnClickListener((View.OnClickListener) this.getActivity());
        }
    }

    /**
     * Populate image using a url from extras, use the convenience factory method
     * {@link ImageDetailFragment#newInstance(Track, String)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Stays null when the fragment was created without arguments.
        this.imageUrl = this.getArguments() != null ? this.getArguments().getString(IMAGE_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
    {
        final View v = inflater.inflate( R.layout.image_detail_fragment, container, false );
        this.imageView = (ImageView) v.findViewById(R.id.imageView);
        this.imageText = (TextView) v.findViewById(R.id.imageText);
        return v;
    }

    /**
     * Cancels the task if the view is destroyed and sets the image to null so the memory can be recycled
     */
    @Override
    public void onDestroy() 
    {
        // Cancel any pending image work
        super.onDestroy();
        // The view is null when onCreateView never ran. Work is cancelled before the drawable is
        // cleared, so a late result does not set it again.
        if(this.imageView != null ) 
        {
            ImageWorker.cancelWork(this.imageView);
            this.imageView.setImageDrawable(null);
        }
    }

    public void refresh()
    {
    	this.updateText();
    }
    
    /**
     * Changes only the caption. The image already loaded into imageView stays as it is.
     */
    public void setImageUrl(String imageUrl)
    {
    	this.imageUrl = imageUrl;
    	this.refresh();
    }
}
