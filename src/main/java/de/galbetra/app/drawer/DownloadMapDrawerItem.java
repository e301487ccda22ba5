/*
 * Drawer entry that downloads tiles of the visible map area through the cached tile provider of
 * the chosen layer. On click it looks up the previously checked drawer item, which it casts to
 * TileProviderRegistryItem. It stops with a toast when that item has no tile provider or when no
 * network is active. Otherwise it asks for confirmation, with a different question when the
 * network is not Wi-Fi. Only the positive button starts a MapAreaDownloader with the visible
 * bounds, the camera zoom and a reset progress bar.
 */
package de.galbetra.app.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;

import de.galbetra.app.R;
import de.galbetra.app.tiles.CachedTileProvider;
import de.galbetra.app.tiles.MapAreaDownloader;
import de.galbetra.app.util.ContextWrapper;

public class DownloadMapDrawerItem implements DrawerItem {
	private final DownloadMapHandler downloadMapHandler;
	private final String mName;
	
	public DownloadMapDrawerItem(DownloadMapHandler downloadMapHandler) {
		this.downloadMapHandler = downloadMapHandler;
		mName = downloadMapHandler.getContextWrapper().getString(R.string.download_map_drawer_name);
	}
	
	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		// oldPosition is the entry that was checked before this click, so the layer comes from
		// that entry and not from this item's own position.
		TileProviderRegistryItem item = (TileProviderRegistryItem) downloadMapHandler.getDrawerItem(oldPosition);
		final ContextWrapper context = downloadMapHandler.getContextWrapper();
		final CachedTileProvider tileProvider = item.getTileProvider();
		// Test if Google Maps is selected as layer
		if (tileProvider == null) {
			Toast.makeText(context.getActivityContext(), R.string.download_map_no_google_maps, Toast.LENGTH_LONG).show();
			return false;
		}
		// Test if there is no network
		ConnectivityManager connManager = (ConnectivityManager) context.getActivityContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		if (activeNetInfo == null) {
			Toast.makeText(context.getActivityContext(), R.string.download_map_no_network, Toast.LENGTH_LONG).show();
			return false;
		}
		// Any active network other than TYPE_WIFI, such as mobile data, gets the no-Wi-Fi
		// question.
		int msgId = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? R.string.download_map_question : R.string.download_map_question_no_wfi;
		AlertDialog yesno = new AlertDialog.Builder(context.getActivityContext())
				.setTitle(R.string.download_map_drawer_name)
				.setMessage(msgId)
				.setPositiveButton(R.string.button_label_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProgressBar progressBar = downloadMapHandler.getProgressBar();
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(0);
						// Bounds and zoom are read when the user confirms, not when the dialog
						// opens, so the map as it stands at the moment of confirming is what gets
						// downloaded.
						LatLngBounds bounds = downloadMapHandler.getMap().getProjection().getVisibleRegion().latLngBounds;
						float zoom = downloadMapHandler.getMap().getCameraPosition().zoom;
						(new MapAreaDownloader(bounds, zoom, tileProvider, context, progressBar)).execute();
					}
				})
				.setNegativeButton(R.string.button_label_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				})
				.create();
		yesno.show();
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_download;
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
