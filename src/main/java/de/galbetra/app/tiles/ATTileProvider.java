package de.galbetra.app.tiles;

import com.google.android.gms.maps.model.UrlTileProvider;

public abstract class ATTileProvider extends UrlTileProvider {

    /**
     * Tile size is fixed at 256 by 256 pixels.
     */
    ATTileProvider() {

        super(256, 256);
    }


    /**
     * @return id to identify the map
     */
    public abstract String getMapId();

}
