/*
 * Builds Google Maps marker options and updates existing markers for tracks, waypoints and route
 * points. A track's icon is picked from one of three four-colour sets by its activity, and its
 * colour by new, own and favourite flags; its z-index follows the same flags so favourites draw on
 * top. Title and snippet text come from TrackUtil, and position from the track's origin point.
 * adjustTrackMarker applies the same icon, text and z-index rules to a marker already on the map.
 */
package de.galbetra.app.util;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.galbetra.app.R;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.TrackUtil;
import de.galbetra.app.trackdb.Wpt;

public class MarkerOptionsFactory {

	/**
	 * Each set holds four icons ordered blue, red, orange, yellow; getMarkerIcon indexes them 0 to
	 * 3, so all three must keep this length and order.
	 */
	private static final BitmapDescriptor[] MARKER_NORMAL = new BitmapDescriptor[] { BitmapDescriptorFactory.fromResource(R.drawable.administrativeboundary_blue), BitmapDescriptorFactory.fromResource(R.drawable.administrativeboundary_red), BitmapDescriptorFactory.fromResource(R.drawable.administrativeboundary_orange), BitmapDescriptorFactory.fromResource(R.drawable.administrativeboundary_yellow) };
	private static final BitmapDescriptor[] MARKER_HIKING = new BitmapDescriptor[] { BitmapDescriptorFactory.fromResource(R.drawable.hiking_blue), BitmapDescriptorFactory.fromResource(R.drawable.hiking_red), BitmapDescriptorFactory.fromResource(R.drawable.hiking_orange), BitmapDescriptorFactory.fromResource(R.drawable.hiking_yellow) };
	private static final BitmapDescriptor[] MARKER_BIKE = new BitmapDescriptor[] { BitmapDescriptorFactory.fromResource(R.drawable.bike_blue), BitmapDescriptorFactory.fromResource(R.drawable.bike_red), BitmapDescriptorFactory.fromResource(R.drawable.bike_orange), BitmapDescriptorFactory.fromResource(R.drawable.bike_yellow) };


	private static BitmapDescriptor getMarkerIcon(Track track) {
		// Later checks win: a track that is both new and favourite ends with index 3, the yellow
		// icon; with no flag set it stays 0, blue.
		int index = 0;
		if (track.isNew()) {
			index = 1;
		}
		if (track.isOwnTrack()) {
			index = 2;
		}
		if (track.isFavourite()) {
			index = 3;
		}
		BitmapDescriptor[] markerGroup;
		// The activity is matched exactly; null or any other value falls back to the plain
		// boundary icons.
		if ("Wandern".equals(track.getActivity())) {
			markerGroup = MARKER_HIKING;
		} else if ("Radfahren".equals(track.getActivity())) {
			markerGroup = MARKER_BIKE;
		} else {
			markerGroup = MARKER_NORMAL;
		}
		return markerGroup[index];
	}


	/**
	 * Ranks favourite above new above own above the rest; unlike the icon choice, new outranks own
	 * here.
	 */
	private static float getMarkerZIndex(Track track) {
		if (track.isFavourite()) {
			return 1000f;
		}
		if (track.isNew()) {
			return 750f;
		}
		if (track.isOwnTrack()) {
			return 500f;
		}
		return 250f;
	}


	/**
	 * Fills the caller's options in place instead of returning new ones.
	 */
	public static void buildTrackMarkerOptions(Track track, MarkerOptions markerOptions, ContextWrapper context) {
		TrackPoint origin = track.getOrigin();
		BitmapDescriptor bitmap = MarkerOptionsFactory.getMarkerIcon(track);
		markerOptions.position(new LatLng(origin.latitude, origin.longitude))
			.title(TrackUtil.title(track))
			.snippet(TrackUtil.snippet(track, context))
			.icon(bitmap)
			.zIndex(MarkerOptionsFactory.getMarkerZIndex(track));
	}


	public static void adjustTrackMarker(Track track, Marker marker, ContextWrapper contextWrapper) {
		// Read before the updates below, since the check at the end depends on what was open
		// beforehand.
		boolean isInfoWindowShown = marker.isInfoWindowShown();
		marker.setIcon(getMarkerIcon(track));
		marker.setTitle(TrackUtil.title(track));
		marker.setSnippet(TrackUtil.snippet(track, contextWrapper));
		marker.setZIndex(getMarkerZIndex(track));
		if (isInfoWindowShown) { // reopen the info window so it shows the updated content
			marker.showInfoWindow();
		}
	}


	@NonNull
	public static MarkerOptions createTrackFollwingMarkerOptions(Track track, ContextWrapper contextWrapper) {
		// Same as buildTrackMarkerOptions but returns fresh options and sets no z-index, so the
		// default applies.
		TrackPoint origin = track.getOrigin();
		return new MarkerOptions()
			.position(new LatLng(origin.latitude, origin.longitude))
			.icon(MarkerOptionsFactory.getMarkerIcon(track))
			.title(TrackUtil.title(track))
			.snippet(TrackUtil.snippet(track, contextWrapper));
	}


	@NonNull
	public static MarkerOptions createTrackRecordingMarkerOptions(Track track, ContextWrapper contextWrapper) {
		// Built the same way as the following-marker options, with no z-index.
		TrackPoint origin = track.getOrigin();
		return new MarkerOptions()
			.position(new LatLng(origin.latitude, origin.longitude))
			.icon(MarkerOptionsFactory.getMarkerIcon(track))
			.title(TrackUtil.title(track))
			.snippet(TrackUtil.snippet(track, contextWrapper));
	}


	@NonNull
	public static MarkerOptions createWaypointMarkerOptions(Wpt waypoint) {
		// A waypoint with a link gets the photo icon, otherwise the plain waypoint icon; z-index
		// 50 keeps it below every track marker, whose lowest is 250.
		return new MarkerOptions().position(new LatLng(waypoint.latitude, waypoint.longitude)).title(waypoint.name).icon(BitmapDescriptorFactory.fromResource(waypoint.link != null ? R.drawable.photo : R.drawable.waypoint)).zIndex(50);
	}


	@NonNull
	public static MarkerOptions createRouteCalculatorMarkerOptions(LatLng location) {
		// Only the position is set, so the map's default marker icon is used with no title.
		return new MarkerOptions().position(location);
	}
}
