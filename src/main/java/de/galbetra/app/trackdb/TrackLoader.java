/*
 * Parses a GPX file or stream into a given Track, using a SAX parser and a new TrackHandler for
 * each call. The file variant opens a buffered stream, hands it to the stream variant and closes
 * it even when parsing fails.
 */
package de.galbetra.app.trackdb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class TrackLoader {

    public void loadTrack(Track track, File file) throws IOException, ParserConfigurationException, SAXException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            loadTrack(track, in);
        } finally {
            in.close();
        }
    }

    /**
     * A new factory and parser are created on every call, so no parser state carries over between
     * loads; the caller owns the stream and must close it.
     */
    public void loadTrack(Track track, InputStream in) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        saxParser.parse(in, new TrackHandler(track));
    }


}
