/*
 * SAX handler that turns a track-database XML document into Track objects and adds them to a
 * TrackDb. startElement opens a new track on each track tag, reads the id and origin from
 * attributes and clears the text buffer. characters collects element text, and endElement copies
 * that text into the current track and, at the end of a track, adds it to the database. At the end
 * of the document the highest ids are flagged as new and the listener, if any, learns that loading
 * is done. The date pattern matches the one TrackDbSaver writes.
 */
package de.galbetra.app.trackdb;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TrackDbHandler extends DefaultHandler
{
    private final TrackDb db;

    /**
     * Copied onto every parsed track as its own-track flag.
     */
    private final boolean isOwnTrackDb;

    private final TrackDbLoaderListener listener;

    /**
     * Highest track id seen so far; -1 means none, so an empty document flags no track as new.
     */
    private Long maxTrackId = -1L;

    private final SimpleDateFormat format;

    /**
     * Value of the computed attribute of the current distance, duration or altitude element;
     * endElement resets it to false after every closing tag.
     */
    private Boolean isComputed;

    private Track track;

    /**
     * Text since the last start tag. startElement empties it, so at a leaf element's end tag it
     * holds just that element's content.
     */
    private StringBuilder text = new StringBuilder();


    public TrackDbHandler(TrackDb theDb, boolean theIsOwnTrackDb, TrackDbLoaderListener theListener)
    {
        this.db = theDb;
        this.isOwnTrackDb = theIsOwnTrackDb;
        this.listener = theListener;
        this.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }


    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
    {
        // Externe Entitäten werden nicht nachgeladen
        return new InputSource(new StringReader(""));
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        this.text.append(ch, start, length);
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        try {
            switch (qName) {
                // Flags up to three tracks with the highest ids as new: with a maximum of 42 the
                // loop visits 42, 41 and 40, and it never goes down to id 0.
                case "trackdb":
                    /*
                     * Die neuesten Tracks berechnen
                     */
                    for (Long aTrackId = this.maxTrackId; aTrackId > 0 && aTrackId > this.maxTrackId - 3; aTrackId--) {
                        this.db.getTrack(aTrackId).setNew(true);
                    }
                    if (this.listener != null) {
                        this.listener.trackDbLoaded(this.db);
                    }
                    break;

                case "track":
                    // addTrack rejects incomplete or duplicate tracks with
                    // IllegalArgumentException. Like NumberFormatException from the number
                    // elements, this leaves the parser unwrapped; only MalformedURLException is
                    // wrapped in SAXException below.
                    this.db.addTrack(this.track);
                    if (this.listener != null) {
                        this.listener.trackAddedToTrackDb(this.track);
                    }
                    this.track = null;
                    break;

                case "name":
                    this.track.setName(this.text.toString());
                    break;

                case "blog-url":
                    this.track.setBlogUrl(new URL(this.text.toString()));
                    break;

                case "track-url":
                    this.track.setTrackUrl(new URL(this.text.toString()));
                    break;

                case "start-date":
                    try {
                        Date aStartDate = this.format.parse(this.text.toString());
                        this.track.setStartDateTime(aStartDate);
                    }
                    catch (ParseException e) {
                        // Ungültiges Datum wird ignoriert
                    }
                    break;

                // Float.valueOf accepts only a '.' decimal point, which TrackDbSaver produces
                // through Locale.US and Float.toString.
                case "distance":
                    Float aDistance = Float.valueOf(this.text.toString());
                    this.track.setDistance(aDistance, this.isComputed);
                    break;

                case "duration":
                    Float aDuration = Float.valueOf(this.text.toString());
                    this.track.setDuration(aDuration, this.isComputed);
                    break;

                case "altitude":
                    Integer aAltitude = Integer.valueOf(this.text.toString());
                    this.track.setAltitude(aAltitude, this.isComputed);
                    break;

                case "activity":
                    this.track.setActivity(this.text.toString());
                    break;

                case "keywords":
                    this.track.setKeywords(this.text.toString());
                    break;
            }
        }
        catch (MalformedURLException e) {
            throw new SAXException(e);
        }
        // Reset after every end tag so a computed flag cannot carry over into a later value.
        this.isComputed = false;
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        switch (qName) {
            case "track":
                this.track = new Track();
                this.track.setOwnTrack(this.isOwnTrackDb);
                // Long.valueOf fails with NumberFormatException if the id attribute is missing or
                // not numeric.
                Long aTrackId = Long.valueOf(attributes.getValue("id"));
                this.track.setTrackId(aTrackId);
                if (this.maxTrackId < aTrackId) {
                    this.maxTrackId = aTrackId;
                }
                break;

            case "origin":
                Double aLat = Double.valueOf(attributes.getValue("lat"));
                Double aLon = Double.valueOf(attributes.getValue("lon"));
                this.track.setOrigin(aLat, aLon);
                break;

            case "distance":
            case "duration":
            case "altitude":
                // Boolean.valueOf yields true only for "true" in any case; a missing attribute
                // gives false.
                this.isComputed = Boolean.valueOf(attributes.getValue("computed"));
                break;
        }
        this.text.setLength(0);
    }
}
