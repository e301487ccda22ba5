/*
 * Draws a single track for a detail view: after the base class draws the line, one following
 * marker built from the track is added, and it is removed together with the line. The marker
 * reference is set only by drawTrack, so removeTrack before any drawing removes just the base
 * drawing.
 */
package de.galbetra.app;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.galbetra.app.trackdb.Track;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.MarkerOptionsFactory;

public class TrackMgrDetail extends TrackMgr {
	
	private final ContextWrapper context;
	private Marker marker;

	public TrackMgrDetail(ContextWrapper pContext, Track pTrack, GoogleMap pMap) {
		super(pTrack, pMap);
		context = pContext;
	}
	
	
	public void drawTrack() {
		super.drawTrack();
		MarkerOptions markerOptions = MarkerOptionsFactory.createTrackFollwingMarkerOptions(mTrack, context);
		marker = map.addMarker(markerOptions);
	}

	@Override
	void removeTrack() {
		super.removeTrack();
		if (marker != null) {
			marker.remove();
		}
	}

}
