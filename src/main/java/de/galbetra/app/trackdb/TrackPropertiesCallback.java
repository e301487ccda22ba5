/*
 * Save listener that can also supply a FragmentManager.
 */
package de.galbetra.app.trackdb;

import android.app.FragmentManager;

public interface TrackPropertiesCallback extends TrackSaveListener {

    FragmentManager getFragmentManager();

}
