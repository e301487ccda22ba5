/*
 * Fills a Track from GPX XML as a SAX parser reports it. startElement clears the shared text
 * buffer and, for trkpt and wpt elements, creates a point from the lat and lon attributes.
 * characters collects element text, and endElement stores that text on whichever waypoint or track
 * point is open, or else on the track itself. The first track point becomes the origin when no
 * origin is set, and while fewer than two points exist its elevation and time are also written to
 * the origin. The closing gpx element calls trackLoaded, so the track is marked loaded only after
 * the whole document has been read.
 */
package de.galbetra.app.trackdb;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TrackHandler extends DefaultHandler {

    /**
     * Local time, as TrackSaver writes it. Tried after DATE_TIME2, since it would also read a time
     * with a trailing 'Z' and ignore the 'Z'.
     */
    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
    /**
     * Tried first for every time element; without the UTC zone set below, a Z-suffixed time would
     * be read in the device's zone and shifted by its offset.
     */
    private static final SimpleDateFormat DATE_TIME2 =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.GERMAN);

    static {
        // A trailing 'Z' marks UTC.
        DATE_TIME2.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Cleared on every start tag and appended to by characters, so at an end tag it holds the text
     * read since the most recent start tag; for leaf elements such as name, ele or time, that is
     * exactly their content.
     */
    private StringBuilder text = new StringBuilder();
    /**
     * Set only between wpt start and end tags and null elsewhere, which limits name, ele, time and
     * link handling to the inside of a waypoint.
     */
    private Wpt wpt;
    /**
     * Set only between trkpt start and end tags; a type element counts as the track's activity
     * only when both this and wpt are null.
     */
    private TrackPoint trackPoint = null;
    private final Track track;

    public TrackHandler(Track pTrack) {
        track = pTrack;
    }

    /**
     * External entities are never loaded; they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
       // A waypoint is kept only if it received a non-blank name, so unnamed waypoints are
       // dropped.
       if (qName.equals("wpt")) {
            if (wpt.name != null && wpt.name.trim().length() > 0) {
                track.addWaypoint(wpt);
            }
            wpt = null;
        } else if (qName.equals("keywords")) { // NON-NLS
            // File keywords overwrite an own track's keywords, but for other tracks they only fill
            // in keywords when none exist yet; activity below follows the same rule.
            if (track.isOwnTrack() || track.getKeywordsOnly().size() == 0) {
                track.setKeywords(text.toString());
            }
        } else if (qName.equals("type") && wpt == null && trackPoint == null) { // NON-NLS
            if (track.isOwnTrack() || track.getActivity() == null) {
                track.setActivity(text.toString());
            }
        } else if (qName.equals("trkpt")) { // NON-NLS
            trackPoint = null;
        } else if (qName.equals("name") && wpt != null) { // NON-NLS
            wpt.name = text.toString();
        } else if (qName.equals("ele") && trackPoint != null) { // NON-NLS
            // Non-numeric ele text throws NumberFormatException, which is not wrapped in a
            // SAXException and ends the parse.
            double alt = Double.parseDouble(text.toString());
            trackPoint.altitude = alt;
            // startElement has already added the current point, so the size is below 2 only for
            // the first point. With one point in the list the size is 1 and the origin takes its
            // altitude; at the second point the size is 2 and the origin is left alone.
            if (track.getTrackpoints().size() < 2) {
                track.getOrigin().altitude = alt;
            }
        } else if (qName.equals("ele") && wpt != null) { // NON-NLS
            wpt.altitude = Double.parseDouble(text.toString());
        } else if (qName.equals("time") && trackPoint != null) { // NON-NLS
            Date date;
            try {
                // Text ending in Z is read as UTC; if that fails, the same text is read as local
                // time. Only when both fail is the SAXException thrown, carrying the first parse
                // error.
                date = DATE_TIME2.parse(text.toString());
            } catch (ParseException e) {
                try {
                    date = DATE_TIME.parse(text.toString());
                } catch (ParseException e2) {
                    throw new SAXException("error Parsing TrackPoint-Time "+text, e);
                }
            }
            trackPoint.time = date.getTime();
            if (track.getTrackpoints().size() < 2) {
                track.getOrigin().time = date.getTime();
            }
        } else if (qName.equals("time") && wpt != null) { // NON-NLS
            Date date;
            try {
                date = DATE_TIME2.parse(text.toString());
            } catch (ParseException e) {
                try {
                    date = DATE_TIME.parse(text.toString());
                } catch (ParseException e2) {
                    throw new SAXException("error Parsing TrackPoint-Time "+text, e);
                }
            }
            wpt.time = date.getTime();
        } else if (qName.equals("gpx")) { // NON-NLS
            // Closing gpx is the last element of a GPX file, so the track is flagged loaded only
            // after all points and waypoints are in.
            track.trackLoaded();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here, rather than at end tags, drops whitespace between elements before the
        // next element's text is collected.
        text.setLength(0);
        if (qName.equals("trkpt")) { // NON-NLS
            double lat, lon;
            // A missing lat or lon makes getValue return null, and parseDouble then throws
            // NullPointerException.
            lat = Double.parseDouble(attributes.getValue("lat")); // NON-NLS
            lon = Double.parseDouble(attributes.getValue("lon")); // NON-NLS
            trackPoint = new TrackPoint(lat, lon);
            // The first point becomes the origin only if no origin was set before loading. It is
            // added to the track afterwards, so the size checks in endElement count it.
            if (track.getTrackpoints().isEmpty() && track.getOrigin() == null) {
                track.setOrigin(trackPoint);
            }
            track.addTrackPoint(trackPoint);
        } else if (qName.equals("wpt")) { // NON-NLS
            double lat;
            double lon;
            lat = Double.parseDouble(attributes.getValue("lat")); // NON-NLS
            lon = Double.parseDouble(attributes.getValue("lon")); // NON-NLS
            wpt = new Wpt(lat, lon);
        } else if (qName.equals("link") && wpt != null) { // NON-NLS
            // A link href is stored only inside a waypoint; link elements elsewhere are ignored.
            wpt.link = attributes.getValue("href"); // NON-NLS
        }
    }

}
