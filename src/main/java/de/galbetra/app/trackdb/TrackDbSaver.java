/*
 * Writes a list of tracks as an XML track database in the layout TrackDbHandler reads. Each track
 * becomes one element, in ascending id order, holding the name, URLs, optional start date,
 * distance, duration and altitude with their computed flags, activity, origin and keywords. Text
 * and URL values are escaped, and numbers are written so that their decimal point is always '.'.
 */
package de.galbetra.app.trackdb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TrackDbSaver
{
    /**
     * Lines end in CR LF.
     */
    private static final String NL = "\r\n";

    /**
     * Maskiert XML-Sonderzeichen in Textinhalten und Attributwerten.
     */
    private static String escape(String theText)
    {
        // The ampersand is replaced first so the entities added afterwards are not escaped again:
        // "a<b&c" becomes "a&lt;b&amp;c".
        return theText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Speichert die DB.
     *
     * @param theTracks Die zu speichernden Tracks
     * @param theFile Die Ziel-Speicherdatei
     */
    public static void saveDb(Collection<Track> theTracks, File theFile)
                                throws IOException
    {
        // Same pattern TrackDbHandler uses to parse start-date.
        SimpleDateFormat aFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Writer aWriter;
        // Any existing file is overwritten; the encoding written matches the UTF-8 declared in the
        // header.
        aWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(theFile), "UTF-8"));
        aWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        aWriter.write(NL);
        aWriter.write("<trackdb>");
        aWriter.write(NL);
        aWriter.write("\t<description>");
        aWriter.write(NL);
        aWriter.write("\t\tTrack-Datenbank der des Blogs trailnotes.example");
        aWriter.write(NL);
        aWriter.write("\t</description>");
        aWriter.write(NL);
        /*
         * Tracks
         */
        List<Track> aTracks = new ArrayList<>(theTracks);
        // Sorts a copy by id, so the caller's collection keeps its order and repeated saves
        // produce the same order.
        Collections.sort(aTracks, new Comparator<Track>() {
            @Override
            public int compare(Track theO1, Track theO2) {
                // Track ids must be non-null here, which TrackDb.addTrack ensures for stored
                // tracks.
                return theO1.getTrackId().compareTo(theO2.getTrackId());
            }
        });
        for (Track aTrack : aTracks) {
            aWriter.write("\t<track id=\"");
            aWriter.write(aTrack.getTrackId().toString());
            aWriter.write("\">");
            aWriter.write(NL);
            aWriter.write("\t\t<name>");
            aWriter.write(escape(aTrack.getName()));
            aWriter.write("</name>");
            aWriter.write(NL);
            // Optional, since own tracks read back from this file need no blog URL in addTrack.
            if (aTrack.getBlogUrl() != null) {
                aWriter.write("\t\t<blog-url>");
                aWriter.write(escape(aTrack.getBlogUrl().toString()));
                aWriter.write("</blog-url>");
                aWriter.write(NL);
            }
            aWriter.write("\t\t<track-url>");
            aWriter.write(escape(aTrack.getTrackUrl().toString()));
            aWriter.write("</track-url>");
            aWriter.write(NL);
            // Omitted when unset, for example after an unparseable date was skipped on load.
            if (aTrack.getStartDateTime() != null) {
                aWriter.write("\t\t<start-date>");
                aWriter.write(aFormat.format(aTrack.getStartDateTime()));
                aWriter.write("</start-date>");
                aWriter.write(NL);
            }
            aWriter.write("\t\t<distance");
            // The attribute is written only when true; the handler reads a missing one as false.
            if (aTrack.isDistanceComputed()) {
                aWriter.write(" computed=\"true\"");
            }
            aWriter.write(">");
            // Locale.US keeps the decimal point a '.', so 7.5 is written as "7.50", which
            // Float.valueOf reads back.
            aWriter.write(String.format(Locale.US, "%.2f", aTrack.getDistance()));
            aWriter.write("</distance>");
            aWriter.write(NL);
            aWriter.write("\t\t<duration");
            if (aTrack.isDurationComputed()) {
                aWriter.write(" computed=\"true\"");
            }
            aWriter.write(">");
            // Float.toString does not depend on the locale, so the value reads back through
            // Float.valueOf.
            aWriter.write(Float.toString(aTrack.getDuration()));
            aWriter.write("</duration>");
            aWriter.write(NL);
            aWriter.write("\t\t<altitude");
            if (aTrack.isAltitudeComputed()) {
                aWriter.write(" computed=\"true\"");
            }
            aWriter.write(">");
            aWriter.write(Integer.toString(aTrack.getAltitude()));
            aWriter.write("</altitude>");
            aWriter.write(NL);
            if (aTrack.getActivity() != null) {
                aWriter.write("\t\t<activity>");
                aWriter.write(escape(aTrack.getActivity()));
                aWriter.write("</activity>");
                aWriter.write(NL);
            }
            // Written as attributes, matching what TrackDbHandler reads in startElement; addTrack
            // ensures the origin is non-null.
            aWriter.write("\t\t<origin lat=\"");
            aWriter.write(Double.toString(aTrack.getOrigin().latitude));
            aWriter.write("\" lon=\"");
            aWriter.write(Double.toString(aTrack.getOrigin().longitude));
            aWriter.write("\"/>");
            aWriter.write(NL);
            // Keywords are written as one string and read back through Track.setKeywords.
            aWriter.write("\t\t<keywords>");
            aWriter.write(escape(aTrack.getKeywordsAsString()));
            aWriter.write("</keywords>");
            aWriter.write(NL);
            aWriter.write("\t</track>");
            aWriter.write(NL);
        }
        aWriter.write("</trackdb>");
        aWriter.write(NL);
        aWriter.flush();
        aWriter.close();
    }
}
