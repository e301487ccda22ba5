/*
 * SAX callbacks buffer element text and flag an open outerBoundaryIs or LineString; a coordinates
 * end inside one turns its lon,lat tuples into LatiLong points, stored as a zone under the last
 * name read, else as a way.
 */
package de.galbetra.bsg;

// Stand-in for the maker's separate reserve-zone library: reads the KML of the reserve zones.
// Placemark name + Polygon/outerBoundaryIs coordinates give a zone, LineString coordinates a way.

import de.galbetra.app.trackdb.LatiLong;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BsgReader extends DefaultHandler {

    private final Bsg bsg = new Bsg();
    private final StringBuilder text = new StringBuilder();
    private String name;
    private boolean outer;
    private boolean line;

    /**
     * Parses the KML and closes the stream.
     */
    public static Bsg read(InputStream in) throws Exception {
        try {
            final BsgReader reader = new BsgReader();
            SAXParserFactory.newInstance().newSAXParser().parse(in, reader);
            return reader.bsg;
        } finally {
            in.close();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (qName.equals("outerBoundaryIs")) {
            outer = true;
        } else if (qName.equals("LineString")) {
            line = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("name")) {
            name = text.toString().trim();
        } else if (qName.equals("outerBoundaryIs")) {
            outer = false;
        } else if (qName.equals("LineString")) {
            line = false;
        } else if (qName.equals("coordinates") && (outer || line)) {
            final List<LatiLong> points = new ArrayList<>();
            for (String tuple : text.toString().trim().split("\\s+")) {
                final String[] lonLat = tuple.split(",");
                points.add(new LatiLong(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
            }
            if (outer) {
                bsg.zone.put(name, points);
            } else {
                bsg.ways.add(points);
            }
        }
    }
}
