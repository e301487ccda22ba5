package de.galbetra.app.image;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;

import java.io.File;

/**
 * Edit dialog for a track image. The file name without ".jpg" serves as the editable title.
 */
public class ImageDialog {
	public static void editImage(final Context context, final Track track, final File editImageFile, final ImageDialogListener listener)
	{
		// Eingabefeld erzeugen
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Kleine Verzögerung einbauen, damit das Softkeyboard angezeigt wird
		input.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        keyboard.showSoftInput(input, 0);
		    }
		}, 50);
		// Derzeitigen Titel anzeigen
		final String oldTitle = editImageFile.getName().replace(".jpg", "");
		// Every ".jpg" in the name is removed, e.g. "Gipfel.jpg" gives "Gipfel". The whole title
		// is then selected, so typing replaces it.
		input.setText(oldTitle);
		input.setSelection(0, oldTitle.length());
		// Fenster erzeugen
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.photo_title_update)
				.setView(input)
                .setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						save(track, context, input, editImageFile, listener);
					}
				})
                .setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
                .setNeutralButton(R.string.button_label_discard, new DialogInterface.OnClickListener() {
                	// Deletes the file and then reports it to the listener. Only this path reports
                	// imageDeleted.
                	public void onClick(DialogInterface dialog, int whichButton) {
               	  		// Bild löschen
               			editImageFile.delete();
               			listener.imageDeleted(track, editImageFile);
               	  	}
                })
				.create();
		// Auf "ENTER" reagieren
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	// The keyboard Done action bypasses the OK button, so the dialog is dismissed
	            	// here before the same save runs.
	            	alertDialog.dismiss();
	        		save(track, context, input, editImageFile, listener);
	                return true;
	            }
	            return false;
	        }
	    });
		// Fenster anzeigen
		alertDialog.show();
	}
	
	/**
	 * The title is trimmed and ".jpg" is appended, e.g. "  Gipfel " becomes "Gipfel.jpg". The new
	 * file goes into the track's image directory. An image of that title is not replaced, and the
	 * listener hears only of a rename that succeeded.
	 */
	private static void save(Track track,Context context, EditText input, File oldFile, ImageDialogListener listener)
	{
		File trackDir = track.getImageDir(AppDirectoryHandler.getTrackDir(context));
		File newImage = new File(trackDir, input.getText().toString().trim() + ".jpg");
		if (!newImage.exists() && oldFile.renameTo(newImage)) {
			listener.imageChanged(track, newImage);
		}
	}
}
