/*
 * Builds the short text labels shown for a track. The snippet joins distance, duration and
 * altitude with commas, each included only when positive, and the title marks new tracks.
 */
package de.galbetra.app.trackdb;

import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;

import java.util.Locale;

public class TrackUtil {
	
	public static String snippet(Track track, ContextWrapper context) {
		// Snippet zusammenbauen
		String snippet = "";
		if (track.getDistance() > 0) {
			snippet = context.getString(R.string.marker_label_distance) + " " + String.format(Locale.getDefault(), "%.1f", track.getDistance()) + " " + context.getString(R.string.marker_label_km);
		}
		Float duration = track.getDuration();
		if (duration > 0) {
			if (snippet.length() > 0) {
				snippet += ", ";
			}
			// Duration is in hours, and the fraction becomes minutes. For example, 1.999 gives 1 h
			// and round(59.94) = 60 min, which the next check turns into 02:00 instead of 01:60.
			int hours = duration.intValue();
			int minutes = Math.round((duration - hours) * 60);
			if (minutes / 60 == 1) {
				minutes = 0;
				hours++;
			}
			snippet += context.getString(R.string.marker_label_duration) + " " + String.format(Locale.getDefault(), "%02d:%02d", hours, minutes) + " " + context.getString(R.string.marker_label_hours);
		}
		if (track.getAltitude() > 0) {
			if (snippet.length() > 0) {
				snippet += ", ";
			}
			snippet += context.getString(R.string.marker_label_altitude) + " " + track.getAltitude() + " " + context.getString(R.string.marker_label_meter);
		}
		// When there are no values to show, the recording hint is checked before the not-loaded
		// hint, so it wins when both apply.
		if (snippet.length() == 0 && context.getATContext().isRecording()) {
			snippet = context.getString(R.string.marker_label_no_tour_recorded);
		}
		if (snippet.length() == 0 && !track.isTrackLoaded()) {
			snippet = context.getString(R.string.marker_label_track_not_loaded);
		}
		
		return snippet;
		
	}
	
	public static String title(Track track) {
		if (track.isNew()) {
			return "Neu: " + track.getName();
		} else {
			return track.getName();
		}
	}

}
