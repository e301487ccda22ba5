/*
 * Writes a Track to a GPX 1.1 file by building the XML text line by line, with CRLF line ends. The
 * document holds a metadata block (name, keywords, and a bounding box from track.getBounds()),
 * then one wpt element per waypoint, then a single trk with one trkseg listing the track points.
 * Free text such as names, keywords, activity and links passes through escape before it is
 * written. Numbers are written with Java's default double-to-string conversion, and times are
 * formatted with TrackHandler.DATE_TIME.
 */
package de.galbetra.app.trackdb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

class TrackSaver {
	
	private static final String NL = "\r\n";
	
	public static void saveTrack(Track track, File gpxFile)
			throws IOException {
		// Any existing file is removed first, and the FileWriter below then creates it anew.
		if (gpxFile.exists()) {
			gpxFile.delete();
		}
		Writer dest = new BufferedWriter(new FileWriter(gpxFile));
        dest.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + NL);
        dest.write("<gpx version=\"1.1\" creator=\"Trail App (trailapp.example)\" " +
        		"xmlns=\"http://www.topografix.com/GPX/1/1\" " +
        		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
        		"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 " +
        		"http://www.topografix.com/GPX/1/1/gpx.xsd\">" + NL);
        dest.write("<metadata>" + NL);
        dest.write("\t<name>trailapp.example - " + escape(track.getName()) + "</name>" + NL);
        dest.write("\t<keywords>" + escape(track.getKeywordsAsString()) + "</keywords>" + NL);
        LatiLongBounds bounds = track.getBounds();
        // The southwest corner supplies the minimum latitude and longitude, and the northeast
        // corner supplies the maximum.
        dest.write("\t<bounds minlat=\"" + bounds.southwest.latitude + 
        		"\" minlon=\"" + bounds.southwest.longitude + 
        		"\" maxlat=\"" + bounds.northeast.latitude + 
        		"\" maxlon=\"" + bounds.northeast.longitude + "\"/>" + NL);
        dest.write("</metadata>" + NL);
        
        for (Wpt waypoint : track.getWaypoints()) {
            dest.write("<wpt lat=\"" + waypoint.latitude + 
            		"\" lon=\"" + waypoint.longitude + "\">" + NL);
            // Waypoints get ele and time without any checks, unlike the track points below.
            dest.write("\t<ele>" + waypoint.altitude + "</ele>" + NL);
            dest.write("\t<time>" + TrackHandler.DATE_TIME.format(new Date(waypoint.time)) + "</time>" + NL);
            dest.write("\t<name>" + escape(waypoint.name) + "</name>" + NL);
            // A link element is added only for waypoints that carry one, and it is always labelled
            // as a JPEG photo.
            if (waypoint.link != null) {
                dest.write("\t<link href=\"" + escape(waypoint.link) + "\"><text>Photo-Waypoint</text><type>image/jpeg</type></link>" + NL);
            }
            dest.write("\t<sym>Waypoint</sym>" + NL);
            dest.write("</wpt>" + NL);
        }
        
        dest.write("<trk>" + NL);
        dest.write("\t<name>trailapp.example - " + escape(track.getName()) + "</name>" + NL);
        dest.write("\t<type>" + escape(track.getActivity()) + "</type>" + NL);
        dest.write("\t<trkseg>" + NL);

        for (TrackPoint trackpoint : track.getTrackpoints()) {
            dest.write("\t\t<trkpt lat=\"" + trackpoint.latitude + 
            		"\" lon=\"" + trackpoint.longitude + "\">" + NL);
            // An altitude of exactly 0 counts as missing, so the ele element is left out; a point
            // at sea level therefore has no elevation in the file.
            if (trackpoint.altitude != 0) {
        		dest.write("\t\t\t<ele>" + trackpoint.altitude + "</ele>" + NL);
        	}
            // A time of zero or below means no timestamp, and the time element is omitted for such
            // points.
            boolean timeNA = trackpoint.time <= 0;
            if (!timeNA) {
            	dest.write("\t\t\t<time>" + TrackHandler.DATE_TIME.format(new Date(trackpoint.time)) + "</time>" + NL);
            }
            dest.write("\t\t</trkpt>" + NL);
        }
        
        dest.write("\t</trkseg>" + NL);
        dest.write("</trk>" + NL);
        dest.write("</gpx>" + NL);

        dest.flush();
        dest.close();

	}

	/**
	 * Maskiert XML-Sonderzeichen für Text- und Attributinhalte
	 */
	private static String escape(Object value) {
		// String.valueOf turns a null value into the text null, so this never throws on null. The
		// ampersand must be replaced first; replacing it later would turn the & of the entities
		// just inserted into &amp;amp;.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

}
