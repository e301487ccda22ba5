/*
 * Callbacks ImageDialog fires after deleting an image or successfully renaming it.
 */
package de.galbetra.app.image;

import de.galbetra.app.trackdb.Track;

import java.io.File;

public interface ImageDialogListener {
	public void imageDeleted(Track track, File imageFile);
	public void imageChanged(Track track, File imageFile);
}
