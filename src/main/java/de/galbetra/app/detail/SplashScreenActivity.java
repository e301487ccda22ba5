package de.galbetra.app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.main.MainActivity;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.app.trackdb.TrackDbLoaderListener;
import de.galbetra.app.trackdb.TrackDbLoaderTasks;
import de.galbetra.app.trackdb.TrackSearchParameter;
import de.galbetra.app.util.ContextWrapper;

import java.util.List;

/**
 * <p>Splashscreen activity. Loads the {@link TrackDb} and forwards the received intent to the
 * {@link DetailActivity}.</p>
 *
 * <p>A blog URL passed with a view intent is looked up in the {@link TrackDb}. If exactly one
 * track matches, its trail information is opened, otherwise the {@link MainActivity} is started.</p>
 */
public class SplashScreenActivity extends Activity implements TrackDbLoaderListener, Constants, ContextWrapper {

    @Override
    public ATContext getATContext() {
        // The application object must be an ATContext, otherwise this cast throws.
        return (ATContext) getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The TrackDb is loaded once per process. On later launches the intent is forwarded right
        // away.
        if (getATContext().getTrackDb() == null) {
            // Perform initial loading of the TrackDb
            TrackDbLoaderTasks.loadTrackDb(this, this, false);
        } else {
            // TrackDb is already loaded.
            trackDbLoaded(getATContext().getTrackDb());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void trackAddedToTrackDb(Track track) {
    }

    @Override
    public void trackDbLoaded(TrackDb trackDb) {
        // Loading may finish after this activity was closed. In that case nothing is started.
        if (isFinishing()) {
            return;
        }

        Intent detailIntent = new Intent(this, DetailActivity.class);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Check if an App-URI has been passed.
            // If yes, unwrap it.
            String galbeTraURI;

            if (getIntent().getData().toString().contains("de.galbetra.app://")) {
                galbeTraURI = getIntent().getData().toString().replace("de.galbetra.app://", "http://");
            } else if ("www.trailguide.example".equals(getIntent().getData().getHost())) {
                galbeTraURI = getIntent().getData().toString();
            } else {
                galbeTraURI = null;
            }

            if (galbeTraURI != null) {
                // We have found a URI corresponding to the blog application.
                TrackSearchParameter searchParameter = new TrackSearchParameter();
                searchParameter.blogURL = galbeTraURI;
                List<Track> tracks = trackDb.search(searchParameter);

                // Check if we have found exactly one track.
                if (tracks.size() == 1) {
                    // Found a blog URI, open the DetailActivity for the supplied trail.
                    detailIntent.putExtra(DETAIL_INTENT_TRACKID, tracks.get(0).getTrackId());
                } else {
                    detailIntent = new Intent(this, MainActivity.class);
                    Toast.makeText(getApplicationContext(),
                                   getString(R.string.splashscreen_error_track_unknown) +
                                           galbeTraURI,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                // No App URI and no blog URI, pass the data on
                // to the DetailActivity to import it as a track.
                detailIntent.putExtra(DETAIL_INTENT_IMPORT_TRACK, true);
                // Any other viewed URI is handed to the DetailActivity as a track to import.
                detailIntent.setData(getIntent().getData());
            }
        } else {
            // Pass on the URI of any other intent.
            detailIntent.setAction(Intent.ACTION_VIEW);
            // Intents without ACTION_VIEW, such as a launcher start, are forwarded as a view;
            // their data may be empty.
            detailIntent.setData(getIntent().getData());
        }

        startActivity(detailIntent);
        // Close this activity.
        finish();
    }
}
