/*
 * Drawer entry that starts a background backup of the track directory and shows its progress in a
 * progress bar given at construction. On selection it first checks that the directory exists and
 * holds something. It then shows a start toast, resets and shows the bar, and launches a
 * BackupTask that receives the same bar.
 */
package de.galbetra.app.drawer;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.BackupTask;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;

public class BackupDrawerItem implements DrawerItem {
	private final ContextWrapper context;
	private final ProgressBar backupProgressBar;
	private final String mName;
	
	public BackupDrawerItem(ContextWrapper context,
			ProgressBar backupProgressBar) {
		this.context = context;
		this.backupProgressBar = backupProgressBar;
		mName = context.getString(R.string.drawer_label_backup);
	}
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		// Test for existence and emptiness at the same time
		File trackDir = AppDirectoryHandler.getTrackDir(context.getActivityContext());
		// Because of the short-circuit, list() is only called on a directory that exists; an empty
		// listing ends here with a toast and starts no task.
		if (!trackDir.exists() || trackDir.list().length == 0) {
			Toast.makeText(context.getActivityContext(), R.string.backup_info_no_tracks, Toast.LENGTH_LONG).show();
			return false;
		}
		Toast.makeText(context.getActivityContext(), R.string.backup_info_start, Toast.LENGTH_LONG).show();
		// The bar is shown and set to zero before execute, so the task starts from an empty bar.
		backupProgressBar.setVisibility(View.VISIBLE);
		backupProgressBar.setProgress(0);
		(new BackupTask(context, backupProgressBar)).execute();
		return false;
	}

	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_import_export;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item_help;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
