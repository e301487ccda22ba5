/*
 * Drawer entry that opens the leading detail track's GPX file in another app. An own track uses
 * the file at its track URI and is refused with a toast when it has none. Any other track is
 * looked up by file name in the app's cache directory. The file is sent as an application/gpx
 * ACTION_VIEW intent through a chooser when some activity resolves it; otherwise a toast shows the
 * file's path.
 */
package de.galbetra.app.drawer;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;

public class OpenGpxDrawerItem implements DrawerItem {
	private final ContextWrapper context;
	private final String mName;
	
	public OpenGpxDrawerItem(ContextWrapper context) {
		this.context = context;
		mName = context.getString(R.string.drawer_label_opengpx);
	}
		
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		Track track = context.getATContext().getLeadingDetailTrack();
		File file;
		if (track.isOwnTrack()) {
			if (track.getTrackUri() == null) {
				// Not saved, so there is no file.
				Toast.makeText(context.getActivityContext(), R.string.opengpx_error_no_tour, Toast.LENGTH_SHORT).show();
				return false;
			}
			// The track URI string is used directly as a file path.
			file = new File(track.getTrackUri());
		} else {
			File cacheDir = AppDirectoryHandler.getCacheDirectory(context.getActivityContext());
			file = new File(cacheDir, track.getTrackFileName());
		}
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), "application/gpx");
		// Verify that the intent will resolve to an activity
		if (intent.resolveActivity(context.getActivityContext().getPackageManager()) != null) {
		    Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.opengpx_title));
			context.getActivityContext().startActivity(chooserIntent);
		} else {
			Toast.makeText(context.getActivityContext(),
					context.getString(R.string.opengpx_error_no_app, file.getAbsolutePath()),
					Toast.LENGTH_LONG).show();	
		}
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_send_now;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
