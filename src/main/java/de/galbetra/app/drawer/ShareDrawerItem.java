/*
 * Drawer entry that shares the leading detail track held by the app context. An own track is sent
 * as a GPX file attachment. When the track's image directory exists, a dialog first asks whether
 * to add its files. An own track without a URI only produces a toast. Any other track is sent as
 * HTML text linking to its blog URL. Every sending path ends in a system chooser titled with this
 * item's label.
 */
package de.galbetra.app.drawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.util.ContextWrapper;

import java.io.File;
import java.util.ArrayList;

public class ShareDrawerItem implements DrawerItem {

	private final ContextWrapper context;
	private final String name;

	public ShareDrawerItem(ContextWrapper context) {
		this.context = context;
		this.name = context.getString(R.string.drawer_label_share);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		// Declared final so the dialog's click listeners below can capture it.
		final Track leadingDetailTrack = context.getATContext()
				.getLeadingDetailTrack();
		if (leadingDetailTrack.isOwnTrack()) {
			// With no track URI there is no file to attach, so the user only sees the
			// share_error_no_tour message and nothing is sent.
			if (leadingDetailTrack.getTrackUri() == null) {
				Toast.makeText(context.getActivityContext(),
						R.string.share_error_no_tour, Toast.LENGTH_SHORT)
						.show();
			} else {
				final File imageDir = leadingDetailTrack
						.getImageDir(AppDirectoryHandler
								.getTrackDir(context.getActivityContext()));
				// The photo question is asked only when the image directory exists; otherwise the
				// track file alone is sent without asking.
				if (imageDir.exists()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context.getActivityContext());
					builder.setTitle(R.string.share_title)
							.setMessage(R.string.share_add_photos_question)
							.setPositiveButton(
									R.string.button_label_yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											sendMailWithAttachment(
													leadingDetailTrack, true);
										}
									})
							.setNegativeButton(
									"Nein",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											sendMailWithAttachment(
													leadingDetailTrack, false);
										}
									}).create().show();
				} else {
					sendMailWithAttachment(leadingDetailTrack, false);
				}
			}
		} else {
			// The message/rfc822 type steers the chooser towards mail apps. Html.fromHtml turns
			// the markup into styled text with a clickable link.
			Intent send = new Intent();
			send.setAction(Intent.ACTION_SEND);
			send.setType("message/rfc822");
			send.putExtra(Intent.EXTRA_SUBJECT, "Galbetra - "
					+ leadingDetailTrack.getName());

			String htmlText = "";
			htmlText += "<html><body>";
			htmlText += "<p><a href=\"" + leadingDetailTrack.getBlogUrl().toString()
					+ "\">";
			htmlText += "Öffne die Tour: " + leadingDetailTrack.getBlogUrl().toString();
			htmlText += "</a>";

			htmlText += "</p>";

			send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlText));

			Intent i = Intent.createChooser(send, name);

			context.getActivityContext().startActivity(i);
		}
		// False is returned on every path, whichever branch ran.
		return false;
	}

	/**
	 * With addPhotoDir, the intent is ACTION_SEND_MULTIPLE, and EXTRA_STREAM carries a list: the
	 * track file first, then one URI per entry of the image directory. Otherwise it is a
	 * single-URI ACTION_SEND. For example, a track with three images yields a list of four URIs.
	 */
	private void sendMailWithAttachment(final Track track,
			boolean addPhotoDir) {
		Intent send = new Intent();
		send.setAction(addPhotoDir ? Intent.ACTION_SEND_MULTIPLE
				: Intent.ACTION_SEND);
		send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		send.setType("application/gpx");

		File trackFileFile = new File(track.getTrackUri());
		// Makes the track file readable for all users (ownerOnly false), since the receiving app
		// reads it through the plain file URI built by Uri.fromFile.
		trackFileFile.setReadable(true, false);
		Uri trackFileUri = Uri.fromFile(trackFileFile);
		if (addPhotoDir) {
			ArrayList<Uri> fileUris = new ArrayList<Uri>();
			fileUris.add(trackFileUri);
			File imageDir = track.getImageDir(AppDirectoryHandler
					.getTrackDir(context.getActivityContext()));
			for (File image : imageDir.listFiles()) {
				fileUris.add(Uri.fromFile(image));
			}
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		} else {
			send.putExtra(Intent.EXTRA_STREAM, trackFileUri);
		}

		Intent i = Intent.createChooser(send, name);

		context.getActivityContext().startActivity(i);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item;
	}

	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_share;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
