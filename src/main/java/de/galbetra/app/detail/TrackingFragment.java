/*
 * Shows a Google map on the detail screen and keeps two overlays in step with events: one for the
 * track being recorded and one for the track being followed. The map arrives asynchronously from
 * onCreateView. setupMap then draws both tracks, places the camera, registers the click, marker
 * and camera listeners and creates the route calculator, so every map-dependent field stays null
 * until then. Recording events from TrackingListener and edits from the waypoint dialog update the
 * two track managers, and equals on the track decides which overlay changes. Map taps and camera
 * idle stamp mLastTouched, which holds off automatic recentring on new trackpoints for ten
 * seconds.
 */
package de.galbetra.app.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.RouteCalculator;
import de.galbetra.app.TrackMgr;
import de.galbetra.app.TrackMgrDetail;
import de.galbetra.app.TrackMgrRecording;
import de.galbetra.app.bsg.BsgManager;
import de.galbetra.app.image.ImageDetailActivity;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.main.Permission;
import de.galbetra.app.poi.PoiMarkerManager;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.tracking.TrackingListener;

import java.io.File;
import java.util.List;

public class TrackingFragment extends Fragment implements TrackingListener, WayPointDialogListener, Constants,
		GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener {

	/**
	 * Null until onMapReady runs and null again after onDestroyView, so several callbacks check it
	 * before touching the map.
	 */
	private GoogleMap map;

	/**
	 * Created in setupMap. It loads points of interest for each idle camera position and reports
	 * whether a marker is one of them.
	 */
	private PoiMarkerManager poiMarkerManager;

	/**
	 * Created in onMapReady right after setupMap; settingsChanged forwards to it.
	 */
	private BsgManager bsgManager;

	/**
	 * Overlay of the recording track. showTrack replaces it as a whole, and trackDeleted clears
	 * it.
	 */
	private TrackMgrRecording trackMgrRecording;

	/**
	 * Overlay of the followed track. It is dropped when recording continues or when its track is
	 * deleted, and it is checked before the recording overlay when a waypoint or marker is
	 * resolved.
	 */
	private TrackMgr mTrackMgrFollowing;

	/**
	 * Created last in setupMap. While it is active, map and marker taps become route points, and a
	 * long tap starts or stops it.
	 */
	private RouteCalculator mRouteCalculator;

	/**
	 * Zoom used whenever no saved state supplies one.
	 */
	private static final float DEFAULT_ZOOM = 14;

	@BindView(R.id.map_source)
	TextView copyright;

	/**
	 * Time in milliseconds of the last map tap or camera idle; trackpointAdded recentres only once
	 * this is more than 10000 ms old.
	 */
	private long mLastTouched = System.currentTimeMillis();

	private ATContext getATContext() {
		return getDetailActivity().getATContext();
	}

	/**
	 * The cast means this fragment only works when hosted by a DetailActivity.
	 */
	private DetailActivity getDetailActivity() {
		return (DetailActivity) getActivity();
	}

	/**
	 * Jumps the camera without animation; the caller chooses the zoom, either the saved one, the
	 * default or the current one.
	 */
	private void moveTrackpoint(TrackPoint trackPoint, float zoom) {
		map.moveCamera(CameraUpdateFactory
				.newLatLngZoom(new LatLng(trackPoint.latitude, trackPoint.longitude), zoom));
	}

	/**
	 * Runs once, when the map is ready. It draws and frames the followed track, draws the
	 * recording track and centres on its newest point, and moves to the device location when the
	 * screen was opened for recording.
	 */
	private void setupMap(Bundle savedInstanceState) {
		// Asks for location permission, but enables the my-location layer only if permission is
		// already granted at this moment; a later grant arrives in onRequestPermissionsResult.
		Permission.requestLocationPermission(getDetailActivity());
		if (ContextCompat.checkSelfPermission(getDetailActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
 PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}
		poiMarkerManager = new PoiMarkerManager(getDetailActivity(), map);
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(false);
		getDetailActivity().onMapCreated(map);
		Track trackToFollow = getATContext().getTrackFollowing();
		if (trackToFollow != null) {
			mTrackMgrFollowing = new TrackMgrDetail(getDetailActivity(), trackToFollow, map);
			// A followed track whose points are not loaded gets a manager but no drawing here;
			// refreshWaypoints can draw it later.
			if (trackToFollow.isTrackLoaded()) {
				mTrackMgrFollowing.drawTrack();
				// The followed track is framed unless a recording is running and the fragment is
				// being restored. Example: recording with saved state skips the framing and leaves
				// the camera to the recording code below; not recording, or a fresh start, frames
				// the track.
				if (!getATContext().isRecording() || savedInstanceState == null) {
					mTrackMgrFollowing.moveToTrack(false);
				}
			}
		}
		Track track = getATContext().getTrackRecording();
		if (track != null) {
			showTrack(track);
			List<TrackPoint> trackPoints = track.getTrackpoints();
			int nPos = trackPoints.size();
			// An empty recording track leaves the camera where it is. Otherwise the camera centres
			// on the newest point, using the saved zoom after a restore.
			if (nPos > 0) {
				TrackPoint trackPoint = trackPoints.get(nPos - 1);
				float zoom = savedInstanceState != null ? savedInstanceState.getFloat(STATE_POS_ZOOM) : DEFAULT_ZOOM;
				moveTrackpoint(trackPoint, zoom);
			}
		}
		Intent intent = getActivity().getIntent();
		// This runs after the recording-track positioning, so for a screen opened to record, the
		// device location wins.
		if (intent.getBooleanExtra(DETAIL_INTENT_RECORD_TRACK, false)) {
			Permission.requestLocationPermission(getDetailActivity());
			if (ContextCompat.checkSelfPermission(getDetailActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
 PackageManager.PERMISSION_GRANTED) {
				showLocation(savedInstanceState);
			}
		}
		// A single object acts as info-window adapter, info-window click listener and marker click
		// listener, so all three resolve markers the same way.
		TrackingFragmentMarkerListener markerListener = new TrackingFragmentMarkerListener();
		map.setInfoWindowAdapter(markerListener);
		map.setOnMapClickListener(this);
		map.setOnInfoWindowClickListener(markerListener);
		map.setOnMarkerClickListener(markerListener);
		map.setOnMapLongClickListener(this);
		map.setOnCameraIdleListener(this);
		mRouteCalculator = new RouteCalculator(map, getDetailActivity());
	}

	/**
	 * Moves the camera to the last known fix, or to fixed fallback coordinates when permission is
	 * missing or no provider has a fix. Zoom comes from the given bundle, or from DEFAULT_ZOOM
	 * when the bundle is null, as it is when called from onRequestPermissionsResult.
	 */
	private void showLocation(Bundle savedInstanceState) {
		TrackPoint trackPoint = null;
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
 PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Last known position, GPS first, then network
			Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation != null) {
				trackPoint = new TrackPoint(gpsLocation.getLatitude(), gpsLocation.getLongitude());
			} else {
				Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (netLocation != null) {
					trackPoint = new TrackPoint(netLocation.getLatitude(), netLocation.getLongitude());
				}
			}
		}
		if (trackPoint == null) {
			trackPoint = new TrackPoint(48.483333333333, 9.2166666666667);
		}
		float zoom = savedInstanceState != null ? savedInstanceState.getFloat(STATE_POS_ZOOM) : DEFAULT_ZOOM;
		moveTrackpoint(trackPoint, zoom);
	}

	/**
	 * Does nothing while the map is null. The new overlay is drawn before the old one is removed,
	 * and then it takes the old one's place.
	 */
	private void showTrack(Track track) {
		if (map != null) {
			TrackMgrRecording tmpTrackMgr = new TrackMgrRecording(getDetailActivity(), track, map);
			tmpTrackMgr.drawTrack();
			if (trackMgrRecording != null) {
				trackMgrRecording.remove();
			}
			trackMgrRecording = tmpTrackMgr;
		}
	}

	@Override
	public void continueTrackRecording(Track track) {
		// The followed overlay exists only once the map is ready and a track is followed.
		if (mTrackMgrFollowing != null) {
			mTrackMgrFollowing.remove();
			mTrackMgrFollowing = null;
		}
		// With the followed overlay gone, only the recording track is drawn afresh.
		showTrack(track);
	}

	/**
	 * Each time the camera settles, POIs reload for the new position and mLastTouched is stamped.
	 * Automatic moves from trackpointAdded also end in idle, so with steady points the camera
	 * recentres at most about every ten seconds.
	 */
	@Override
	public void onCameraIdle() {
		CameraPosition pos = map.getCameraPosition();
		mLastTouched = System.currentTimeMillis();
		poiMarkerManager.loadPois(pos);
	}

	/**
	 * Focus in touch mode lets the root view receive the volume keys handled by ZoomOnKeyListener.
	 * savedInstanceState is captured by the callback so that setupMap can restore the zoom.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tracking_fragment, container, false);
		ButterKnife.bind(this, view);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new ZoomOnKeyListener());
		// map is null on first creation and after onDestroyView, so a recreated view requests the
		// map again.
		if (map == null) {
			SupportMapFragment supportMapFragment =
					(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.trackmap);
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					setupMap(savedInstanceState);
					bsgManager = new BsgManager(getDetailActivity(), map);
				}
			});
		}
		// The attribution string is HTML, and LinkMovementMethod makes its links tappable.
		copyright.setText(Html.fromHtml(getString(R.string.openstreetmap_copyright)));
		copyright.setClickable(true);
		copyright.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

	/**
	 * Removes the child map fragment and nulls map, so the next onCreateView asks for a fresh map.
	 * commitAllowingStateLoss lets the removal go through even after the state has been saved.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (map != null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			Fragment fragment = fragmentManager.findFragmentById(R.id.trackmap);
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			map = null;
		}
	}

	/**
	 * While routing, a tap becomes a route point and does not count as activity. Otherwise the tap
	 * delays auto-recentring.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (mRouteCalculator.isRouteCalculatorActive()) {
			mRouteCalculator.add(latLng);
		} else {
			mLastTouched = System.currentTimeMillis();
		}
	}

	/**
	 * Vibrates for 150 ms as feedback, then toggles route calculation: one long tap starts at the
	 * position, and the next ends there.
	 */
	@Override
	public void onMapLongClick(LatLng position) {
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			vibrator.vibrate(150);
		}
		if (mRouteCalculator.isRouteCalculatorActive()) {
			mRouteCalculator.stopCalc(position);
		} else {
			mRouteCalculator.startCalc(position);
		}
	}

	/**
	 * Only the location request is handled. An empty result array counts as a denial. On a grant,
	 * the camera moves to the device location at DEFAULT_ZOOM.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case Permission.REQUEST_PERMISSION_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showLocation(null);
				} else {
					Permission.showLocationPermissionDenied(getDetailActivity());
				}
				break;
		}
	}

	/**
	 * Stores the current zoom for setupMap and showLocation to restore; nothing is stored while
	 * there is no map.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (map != null) {
			outState.putFloat(STATE_POS_ZOOM, map.getCameraPosition().zoom);
		}
	}

	/**
	 * Rebuilds the recording overlay on each start if the map already exists; before the map is
	 * ready, setupMap draws it instead.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Track track = getATContext().getTrackRecording();
		if (track != null && map != null) {
			showTrack(track);
		}
	}

	/**
	 * Stopping a recording leaves the overlays on the map unchanged.
	 */
	@Override
	public void recordingStopped(File file) {
	}

	/**
	 * Redraws whichever overlay shows the given track, checking the followed one first; other
	 * tracks are ignored.
	 */
	@Override
	public void refreshWaypoints(Track track) {
		if (mTrackMgrFollowing != null && mTrackMgrFollowing.getTrack().equals(track)) {
			mTrackMgrFollowing.drawTrack();
		} else if (trackMgrRecording != null && trackMgrRecording.getTrack().equals(track)) {
			trackMgrRecording.drawTrack();
		}
	}

	/**
	 * Does nothing before the view is bound. INVISIBLE keeps the space the text takes in the
	 * layout.
	 */
	public void setOsmCopyrightVisible(boolean visible) {
		if (copyright != null) {
			copyright.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Both managers are created in onMapReady, so this relies on the map being ready. POIs reload
	 * only when the result data asks for it.
	 */
	public void settingsChanged(Intent data) {
		if (data.getBooleanExtra(SETTING_INTENT_REFRESH_POIS, false)) {
			poiMarkerManager.reloadPois();
		}
		bsgManager.settingsChanged();
	}

	/**
	 * Both overlays are checked independently, so a track shown as both recorded and followed is
	 * cleared from each.
	 */
	@Override
	public void trackDeleted(Track track) {
		if (trackMgrRecording != null && trackMgrRecording.getTrack().equals(track)) {
			trackMgrRecording.remove();
			trackMgrRecording = null;
		}
		if (mTrackMgrFollowing != null && mTrackMgrFollowing.getTrack().equals(track)) {
			mTrackMgrFollowing.remove();
			mTrackMgrFollowing = null;
		}
	}

	/**
	 * With no recording overlay, the whole track is drawn; otherwise only the new point is
	 * appended. The camera follows only after ten idle seconds and keeps the current zoom.
	 * Example: last touch at 0 s, a point at 8 s leaves the camera alone, and a point at 11 s
	 * recentres it, since 10000 < 11000.
	 */
	@Override
	public void trackpointAdded(Track track, TrackPoint trackPoint) {
		if (trackMgrRecording == null) {
			showTrack(track);
		} else {
			trackMgrRecording.addTrackPoint(trackPoint);
		}
		if (map != null && mLastTouched + 10000 < System.currentTimeMillis()) {
			moveTrackpoint(trackPoint, map.getCameraPosition().zoom);
		}
	}

	@Override
	public void waypointAdded(Track track, Wpt wpt) {
		trackMgrRecording.addWaypoint(wpt);
	}

	/**
	 * The followed overlay takes the change when it shows this track; any other track is applied
	 * to the recording overlay.
	 */
	@Override
	public void waypointChanged(Track track, Wpt origWpt, Wpt newWpt) {
		if (mTrackMgrFollowing != null && mTrackMgrFollowing.getTrack().equals(track)) {
			mTrackMgrFollowing.removeWaypoint(origWpt);
			mTrackMgrFollowing.addWaypoint(newWpt);
		} else {
			trackMgrRecording.removeWaypoint(origWpt);
			trackMgrRecording.addWaypoint(newWpt);
		}
	}

	@Override
	public void waypointDeleted(Track track, Wpt wpt) {
		if (mTrackMgrFollowing != null && mTrackMgrFollowing.getTrack().equals(track)) {
			mTrackMgrFollowing.removeWaypoint(wpt);
		} else {
			trackMgrRecording.removeWaypoint(wpt);
		}
	}

	/**
	 * Resolves a marker against the followed overlay first and the recording overlay second, then
	 * builds the info window or click behaviour from whichever waypoint it finds.
	 */
	private class TrackingFragmentMarkerListener implements GoogleMap.InfoWindowAdapter,
			GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

		/**
		 * Returning null makes the map use its default contents. This happens for waypoints
		 * without a photo link and for photos whose file is gone. Photo waypoints get an image
		 * view that is filled asynchronously, with the marker passed along. Other markers get
		 * their title and snippet.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getInfoContents(Marker marker) {
			Wpt wpt = null;
			Track track = null;
			View customView;

			if (mTrackMgrFollowing != null) {
				wpt = mTrackMgrFollowing.getWpt(marker);
				track = mTrackMgrFollowing.getTrack();
			}
			// track is taken from whichever overlay resolved the marker, so the image file is
			// looked up under the right track.
			if (wpt == null && trackMgrRecording != null) {
				wpt = trackMgrRecording.getWpt(marker);
				track = trackMgrRecording.getTrack();
			}
			if (wpt != null) {
				if (wpt.link == null) {
					return null;
				}
				customView = getDetailActivity().getLayoutInflater().inflate(R.layout.marker_waypoint, null);
				ImageView imageView = (ImageView) customView.findViewById(R.id.markerimage);
				File imageDir = AppDirectoryHandler.getTrackDir(getContext());
				File imageFile = track.getImageFile(imageDir, wpt);
				if (!imageFile.exists()) {
					// With the link cleared, a later tap on this info window opens the edit dialog
					// instead of the image screen.
					wpt.link = null; // reset bad link
					return null;
				}
				getDetailActivity().getImageFetcher().loadImage(imageFile, imageView, marker);
			} else {
				customView = getDetailActivity().getLayoutInflater().inflate(R.layout.marker, null);
				TextView tvSnippet = (TextView) customView.findViewById(R.id.markersnippet);
				tvSnippet.setText(marker.getSnippet());
			}
			TextView tvTitle = (TextView) customView.findViewById(R.id.markertitle);
			tvTitle.setText(marker.getTitle());

			return customView;
		}

		/**
		 * Null keeps the default window frame, so only getInfoContents supplies the contents.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		/**
		 * A photo waypoint opens the image screen with the track id and photo name, and asks for a
		 * result. A plain waypoint opens the edit dialog; non-waypoint markers do nothing.
		 */
		@Override
		public void onInfoWindowClick(Marker marker) {
			Wpt waypoint = null;
			Track track = null;

			if (mTrackMgrFollowing != null) {
				track = mTrackMgrFollowing.getTrack();
				waypoint = mTrackMgrFollowing.getWpt(marker);
			}
			if (waypoint == null && trackMgrRecording != null) {
				track = trackMgrRecording.getTrack();
				waypoint = trackMgrRecording.getWpt(marker);
			}
			if (waypoint != null) {
				if (waypoint.link != null) {
					// photo
					Intent imgDetailIntent = new Intent(getActivity(), ImageDetailActivity.class);
					imgDetailIntent.putExtra(IMAGE_INTENT_IMAGE_NAME, waypoint.link);
					imgDetailIntent.putExtra(IMAGE_INTENT_TRACKID, track.getTrackId());
					getDetailActivity().startActivityForResult(imgDetailIntent, REQUEST_CODE_IMAGE_DETAIL);
				} else {
					// The dialog writes into this copy, so the original stays unchanged until save
					// hands both to waypointChanged.
					Wpt newWpt = new Wpt(waypoint);
					WayPointDialog.editWaypoint(getDetailActivity(), track, waypoint, newWpt, getDetailActivity());
				}
			}
		}

		/**
		 * Returning true suppresses the map's default reaction of centring on the marker and
		 * opening its info window. Route taps and POIs take over; all other markers keep the
		 * default.
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {
			boolean result = false;
			if (mRouteCalculator.isRouteCalculatorActive()) {
				mRouteCalculator.add(marker.getPosition());
				result = true;
			} else if (poiMarkerManager.isPoi(marker)) {
	  			poiMarkerManager.showInfoWindow(marker);
	  			result = true;
	  		}
			return result;
		}

	}

	/**
	 * Volume up and down are consumed only while a map exists. Otherwise they pass on to the
	 * system. Only the key-down zooms, so a press zooms one step.
	 */
	private final class ZoomOnKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (map != null) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							map.animateCamera(CameraUpdateFactory.zoomIn());
						}
						// The up event is consumed too, so the system sees no part of the key
						// press and the volume does not change.
						return true;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							map.animateCamera(CameraUpdateFactory.zoomOut());
						}
						return true;
					default:
						break;
				}
			}
			return false;
		}
	}

}
