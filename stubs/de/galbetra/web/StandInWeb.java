package de.galbetra.web;

// Stand-in for the app's web hosts (track databases, zipped tracks, reserve zones, Overpass POIs,
// map tiles): a local HttpServer serving the files under stubs/web-data. Every http(s) URL of the
// JVM is routed to it as http://127.0.0.1:PORT/<host><path>?<query>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInWeb {

    /**
     * System properties shared by every copy of this class (Robolectric loads one per sandbox).
     */
    private static final String PORT = "standin.web.port";
    private static final String OFFLINE = "standin.web.offline";

    private static final File DATA = new File("stubs/web-data");
    private static final Pattern TILE = Pattern.compile("/tile\\.(openstreetmap\\.de/tiles/osmde|thunderforest\\.com/cycle)/\\d+/\\d+/\\d+\\.png");
    private static final Pattern BBOX = Pattern.compile("node\\[([^\\]]+)\\]\\(([^,]+),([^,]+),([^,]+),([^)]+)\\)");
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private StandInWeb() {
    }

    /**
     * Starts the server and installs the URL routing, once per JVM.
     *
     * @return the port
     */
    public static synchronized int start() throws IOException {
        final String started = System.getProperty(PORT);
        if (started != null) {
            return Integer.parseInt(started);
        }
        // Without TCP_NODELAY each answer waits ~40 ms for the client's delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        final int port = server.getAddress().getPort();
        // Built before the factory is set, so it keeps the JDK's http handler; URLs made relative to
        // it inherit that handler.
        final URL base = new URL("http://127.0.0.1:" + port + "/");
        final URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                final boolean local = "http".equals(u.getProtocol()) && "127.0.0.1".equals(u.getHost());
                return new URL(base, local ? u.toString() : "/" + u.getHost() + u.getFile()).openConnection();
            }
        };
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "http".equals(protocol) || "https".equals(protocol) ? handler : null;
                }
            });
        } catch (Error e) {
            // a factory is already defined
        }
        System.setProperty(PORT, String.valueOf(port));
        return port;
    }

    /**
     * @return number of requests so far whose "/host/path?decoded query" contains the given text
     */
    public static int requests(String pathSubstring) throws IOException {
        final URL url = new URL("http://127.0.0.1:" + start() + "/stand-in/requests?" + URLEncoder.encode(pathSubstring, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new Scanner(in).nextInt();
        }
    }

    /**
     * While offline every host answers 503.
     */
    public static void setOffline(boolean offline) {
        System.setProperty(OFFLINE, String.valueOf(offline));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        final String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery, "UTF-8");
        int code = 200;
        byte[] body = null;
        if (path.equals("/stand-in/requests")) {
            int count = 0;
            synchronized (LOG) {
                for (String request : LOG) {
                    count += request.contains(query) ? 1 : 0;
                }
            }
            body = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
        } else {
            LOG.add(rawQuery == null ? path : path + "?" + query);
            if (Boolean.getBoolean(OFFLINE)) {
                code = 503;
            } else if (path.equals("/overpass-api.de/api/interpreter")) {
                body = pois(query);
                code = body == null ? 400 : 200;
            } else if (TILE.matcher(path).matches()) {
                body = tile(path.hashCode() & 0xFFFFFF);
            } else if (path.endsWith(".zip")) {
                body = zip(path.substring(1, path.length() - 3));
                code = body == null ? 404 : 200;
            } else {
                code = 404;
            }
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * Zips the data file &lt;name&gt;.xml, .gpx or .kml, the file name as its only entry.
     */
    private static byte[] zip(String name) throws IOException {
        for (String ext : Arrays.asList("xml", "gpx", "kml")) {
            final File file = new File(DATA, name + ext);
            if (file.isFile()) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }

    /**
     * Answers the Overpass query with the POIs of pois.txt ("type id lat lon K=V {tags}") that have
     * the asked tag and lie in the asked box (S,W,N,E).
     */
    private static byte[] pois(String query) throws IOException {
        final Matcher m = BBOX.matcher(query);
        if (!m.find()) {
            return null;
        }
        final StringBuilder json = new StringBuilder("{\"elements\":[");
        for (String line : Files.readAllLines(new File(DATA, "pois.txt").toPath(), StandardCharsets.UTF_8)) {
            final String[] f = line.split(" ", 6);
            final double lat = Double.parseDouble(f[2]);
            final double lon = Double.parseDouble(f[3]);
            if (f[4].equals(m.group(1)) && lat >= Double.parseDouble(m.group(2)) && lon >= Double.parseDouble(m.group(3))
                && lat <= Double.parseDouble(m.group(4)) && lon <= Double.parseDouble(m.group(5))) {
                final String location = "\"lat\":" + f[2] + ",\"lon\":" + f[3];
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"type\":\"").append(f[0])
                    .append("\",\"id\":").append(f[1]).append(',')
                    .append(f[0].equals("node") ? location : "\"center\":{" + location + "}")
                    .append(",\"tags\":").append(f[5]).append('}');
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A 256x256 PNG of one colour.
     */
    private static byte[] tile(int rgb) throws IOException {
        final BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        final int[] pixels = new int[256 * 256];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 256, 256, pixels, 0, 256);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
