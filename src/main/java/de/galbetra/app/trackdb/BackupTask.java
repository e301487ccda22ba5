/*
 * Zips the whole track directory, including subfolders, into a timestamped file in the cache
 * directory, showing progress on a ProgressBar. When it is done it hides the bar and opens a share
 * chooser for the zip's file URI. An IOException is logged, the stream is closed, and the
 * exception is rethrown to the base task.
 */
package de.galbetra.app.trackdb;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupTask extends ExceptionHandlingAsyncTask<Void, Integer, Uri> {

	private final ProgressBar backupProgressBar;

	public BackupTask(final ContextWrapper context, final ProgressBar backupProgressBar) {
		super(context);
		this.backupProgressBar = backupProgressBar;
	}

	/**
	 * Adds all files of the directory recursively to the zip stream.
	 * @param dir directory to add
	 * @param zout target zip stream
	 * @param prefix path prefix of the zip entries
	 * @param isFiles if true then every files has to be registered
	 * @param zipperProgressFrom progress value to start from
	 * @throws IOException
	 */
	private void addDir(final File dir, final ZipOutputStream zout, final String prefix, final boolean isFiles, int zipperProgressFrom)
			throws IOException {
		final File[] list = dir.listFiles();
		final int files = list.length;
		if (isFiles) {
			// Only the top-level call sets the scale, at 10 units per entry; for example, 4
			// entries give a maximum of 40.
			backupProgressBar.setMax(files * 10);
		}
		// One 32 KB buffer is reused for every file copied in this call.
		final byte data[] = new byte[32768];
		int count = 0;
		for (final File file : list) {
			if (file.isDirectory()) {
				// A folder becomes an entry ending in "/", and its contents are stored under that
				// prefix.
				final String folderPrefix = prefix + file.getName() + "/";
				final ZipEntry entry = new ZipEntry(folderPrefix);
				zout.putNextEntry(entry);
				// The recursive call passes isFiles false and the current start value, so a
				// subfolder moves the bar only inside its parent entry's 10-unit slot.
				addDir(file, zout, folderPrefix, false, zipperProgressFrom);
			} else {
				final FileInputStream fi = new FileInputStream(file);
				try {
					final ZipEntry ze = new ZipEntry(prefix + file.getName());
					zout.putNextEntry(ze);
					int read;
					while ((read = fi.read(data)) > 0) {
						zout.write(data, 0, read);
					}
					zout.closeEntry();
				} finally {
					fi.close();
				}
			}
			count++;
			if (isFiles) {
				// Because the int is passed by value, increments made in nested calls never reach
				// this level.
				zipperProgressFrom += 10;
				publishProgress(zipperProgressFrom);
			} else {
				// A subfolder with 4 files starting at 20 publishes 22, 25, 27 and 30, since 2.5
				// and 7.5 are cut down by the int cast.
				final int progress = (int) (((double) count / (double) files) * 10d);
				publishProgress(zipperProgressFrom + progress);
			}
		}
	}

	@Override
	protected Uri doInBackground2(final Void... params) throws Exception {
		final File dir = AppDirectoryHandler.getTrackDir(getContext().getActivityContext());
		// The second-precision timestamp keeps backups made at different times from overwriting
		// each other.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		final String date = sdf.format(new Date());
		ZipOutputStream zout = null;
		try {
			final File zipfile = new File(AppDirectoryHandler.getCacheDirectory(getContext().getActivityContext()), "backup_" + date + ".zip");
			zout = new ZipOutputStream(new FileOutputStream(zipfile));
			addDir(dir, zout, "", true, 0);
			// The stream is closed before the URI is returned, so the zip is complete when it is
			// shared.
			zout.close();
			// Makes the file readable by everyone, not only the owner, so the receiving app can
			// open the plain file URI.
			zipfile.setReadable(true, false);
			return Uri.fromFile(zipfile);
		} catch (final IOException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			// Errors while closing are only logged, so the original exception is still the one
			// rethrown.
			if (zout != null) {
				try {
					zout.close();
				} catch (final IOException e2) {
					Log.e(getClass().getName(), e2.getMessage(), e2);
				}
			}
			throw e;
		}
	}

	@Override
	protected void onPostExecute2(final Uri uri) {
		backupProgressBar.setVisibility(View.INVISIBLE);
		// create and start intent
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("application/gpx");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		final Intent chooserIntent = Intent.createChooser(intent, getContext().getString(R.string.backup_title));
		getContext().getActivityContext().startActivity(chooserIntent);
	}

	@Override
	protected void onProgressUpdate(final Integer... progress) {
		backupProgressBar.setProgress(progress[0]);
	}

}
