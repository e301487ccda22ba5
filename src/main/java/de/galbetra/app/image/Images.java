/*
 * Lazily builds a track's image list from the track's image directory, sorted oldest-first by
 * modification time, and answers position, count, path and caption queries against it. Every
 * method taking a Context calls init first, so the directory is read on the first such call.
 * addImage and removeImage change only an already loaded list, and resetImages drops it so the
 * next query rereads the directory. Captions come from a waypoint whose link ends the image name,
 * else from the file name.
 */
package de.galbetra.app.image;

import android.content.Context;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.Wpt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Images {

	private final Track track;
	private List<File> images = null;

	public Images(Track track) {
		this.track = track;
	}

	private void init(Context context) {
		if (images == null) {
			images = new ArrayList<File>();
			if (track != null) {
				File imageDir = track.getImageDir(AppDirectoryHandler
						.getTrackDir(context));
				if (imageDir.exists()) {
					images.addAll(Arrays.asList(imageDir.listFiles()));
				}
			}
			// Comparing the sign of the long difference, rather than casting it to int, keeps
			// large time gaps from overflowing; equal times give 0.
			Collections.sort(images, new Comparator<File>() {
				public int compare(File file1, File file2) {
					long diff = file1.lastModified() - file2.lastModified();
					return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
				}
			});
		}
	}

	public void addImage(File image) {
		// Before the first load the call is ignored, since init reads the directory itself.
		if (images != null) {
			images.add(image);
		}
	}

	public File getImageFile(int position, Context context) {
		init(context);
		return images.get(position);
	}

	public int getImagePosition(String image, Context context) {
		init(context);
		int i = 0;
		for (File imageFile : images) {
			if (image.equals(imageFile.getName())) {
				return i;
			}
			i++;
		}
		// Returned when no file has exactly that name.
		return -1;
	}

	public int getImageSize(Context context) {
		init(context);
		return images.size();
	}

	public String getImageText(String image) {
		final Wpt wpt = getImageWpt(image);
		if (wpt != null) {
			return wpt.name;
		} else {
			// For example "dir/photo.jpg" becomes "photo".
			String name = image.replace(".jpg", "");
			int lastPos = name.lastIndexOf("/");
			return name.substring(lastPos + 1);
		}
	}

	public String getImageUrl(int position, Context context) {
		init(context);
		return images.get(position).getAbsolutePath();
	}

	public Wpt getImageWpt(String image) {
		for (final Wpt wpt : track.getWaypoints()) {
			if (wpt.link != null && image.endsWith(wpt.link)) {
				return wpt;
			}
		}
		return null;
	}

	public void removeImage(File image) {
		if (images != null) {
			images.remove(image);
		}
	}

	public void resetImages() {
		images = null;
	}
}
