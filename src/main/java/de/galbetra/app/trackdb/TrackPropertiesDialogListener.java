package de.galbetra.app.trackdb;

public interface TrackPropertiesDialogListener {

    void dialogClosed();

}
