package de.galbetra.app.trackdb;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Loader {

	public static void deleteBackup(final File file) {
		// The ".del" suffix must match the backup name used in getFile and restoreBackup.
		final File backupFile = new File(file.getAbsolutePath() + ".del");
		if (backupFile.exists()) {
			backupFile.delete();
		}
	}

	//
	// Search TrackDb in Cache
	//

	/**
	 * @param name name of the file
	 * @return File if exists else null
	 */
	public static File getFile(final File cacheDir, final String name) {
		// Matches the exact name, so at most one file is found. Returns null when cacheDir is not
		// a readable directory.
		final File[] files = cacheDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(final File dir, final String filename) {
				return filename.equals(name);
			}
		});
		if (files != null && files.length > 0) {
			return files[0];
		}
		return null;
	}

	/**
	 * Try to find the {@linkplain File} in the cache directory.
	 * If found try to replace it with the file from the web; if the web is not reachable return the cached file.<br>
	 * If not found try to load it from the web. If this loading is sucessfull return the loaded file.<br>
	 * If the loading is not sucessfull the return null.
	 * @param url {@linkplain URL}
	 * @param cacheDir the cache directory
	 * @param fileName name of the file
	 * @param entryFileName name of the entry in the zip file
	 * @param listener the exception listener
	 * @return File
	 */
	public static File getFile(final URL url, final File cacheDir, final String fileName, final String entryFileName, final LoaderListener listener) {
		File file = getFile(cacheDir, fileName);
		if (file == null) { // file doesn't exist in cache - get it from web
			// try to get file from web and store them
			try {
				file = loadFileInCache(url.openStream(), cacheDir, fileName, entryFileName);
			} catch (final IOException e) {
				listener.sendException(e);
			}
		} else { // file does exist in cache - compare it with file from web
			File backupFile = null;
			boolean backup = false;
			try {
				// try to load web file in cache
				final InputStream webFileStream = url.openStream();
				// old file will be rename

				backupFile = new File(file.getAbsolutePath() + ".del");
				// The stream is opened before the rename, so an unreachable server leaves the
				// cached file untouched.
				backup = file.renameTo(backupFile);

				file = loadFileInCache(webFileStream, cacheDir, fileName, entryFileName);
			} catch (final IOException e) {
				// restore old file
				if (backup) {
					// Any IOException after the rename also ends up here, including one from
					// unzipping, and it is reported as no network.
					backupFile.renameTo(file);
				}
				listener.sendNoNetwork();
			}
		}
		// On success the ".del" backup remains. The caller removes it with deleteBackup or rolls
		// back with restoreBackup.
		return file;
	}

	public static File loadFileInCache(final InputStream inputStream, final File cacheDir, final String fileName, final String entryFileName)
			throws IOException {
		ZipInputStream zin = null;
		OutputStream fout = null;
		// The target is created or truncated before the zip is read, so a zip whose first entry
		// does not match leaves an empty file.
		final File file = new File(cacheDir, fileName);
		try {
			// open zip-file from inputstream
			zin = new ZipInputStream(inputStream);
			// open fileoutputstream to the new file
			fout = new BufferedOutputStream(new FileOutputStream(file));

			// unzip the first entry of the zip file at the given filelocation
			// if it is the correct fileentry
			final ZipEntry ze = zin.getNextEntry();
			if (ze != null) {
				// Only the first entry is read. It is accepted when its name ends with
				// entryFileName, so a folder prefix inside the zip is allowed.
				if (ze.getName().endsWith(entryFileName)) {
					final byte[] buffer = new byte[1024];
					int len;
					while ((len = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, len);
					}
				}
				fout.flush();
			}
		} finally {
			if (fout != null) {
				fout.close();
			}
			if (zin != null) {
				zin.close();
			}
		}
		return file;
	}

	public static void restoreBackup(final File file) {
		final String fileName = file.getAbsolutePath();
		// The current file is deleted first because renameTo may not replace an existing file.
		file.delete();
		final File backupFile = new File(fileName + ".del");
		if (backupFile.exists()) {
			backupFile.renameTo(file);
		}
	}

}
