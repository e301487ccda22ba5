package de.galbetra.app.search;

import android.content.Intent;
import android.os.Bundle;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.trackdb.TrackSearchParameter;

/**
 * Hosts the {@link SearchActivityFragment}, which reads the parameters from this activity's intent
 * and hands the edited ones back through {@link #finish(TrackSearchParameter)}.
 */
public class SearchActivity extends GalbetraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchActivityFragment()).commit();
        }
    }

    /**
     * Returns the search parameters to the caller.
     */
    public void finish(TrackSearchParameter trackSearchParams) {
        setResult(RESULT_OK, new Intent().putExtra(SEARCH_INTENT_PARAMS, trackSearchParams));
        finish();
    }
}
