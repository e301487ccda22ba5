package de.galbetra.app.poi;

import java.util.List;

/**
 * Receives the POIs found by a lookup.
 */
interface PoiLoaderListener {

    /**
     * This method is called whenever the POIs were found.
     *
     * @param result the results.
     */
    void poisLoaded(List<Poi> result);
}
