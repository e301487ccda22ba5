/*
 * Finds POIs of one type inside map bounds by splitting the bounds into tiles at a fixed zoom of
 * 13 and handling each tile in turn. For each tile it first checks the in-memory map in ATContext,
 * then a JSON file in the "pois" cache directory that is less than 30 days old. Only then does it
 * query the Overpass API, saving the raw JSON to both caches. convertToPois turns the JSON
 * elements into Poi objects and translates tag keys and values through string resources where a
 * matching resource exists.
 */
package de.galbetra.app.poi;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.LatLngConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class PoiLoader {

    /**
     * LIMIT caps the results per tile query through "out qt center 100". TIMEOUT is the
     * server-side timeout in seconds.
     */
    private static final int LIMIT = 100;
    /**
     * A fixed zoom keeps tile keys, and so cache entries, the same whatever zoom the map is
     * showing.
     */
    private static final int ZOOM = 13;
    private static final int TIMEOUT = 25;

    /**
     * Stores the raw JSON rather than the converted POIs, so a later read from disk runs
     * convertToPois again.
     */
    private void addToCache(String key, List<Poi> pois, String json, ContextWrapper contextWrapper) throws IOException {
        contextWrapper.getATContext().addPois(key, pois);
        final File dir = getPoiCacheDir(contextWrapper);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        final File cacheFile = new File(dir, key + ".json");
        if (cacheFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cacheFile.delete();
        }
        final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile)));
        try {
            out.write(json);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Elements that end up without a location are dropped, so the result can be shorter than the
     * elements array.
     */
    private List<Poi> convertToPois(PoiType type, String json, ContextWrapper contextWrapper) throws JSONException {
        final JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
        final JSONArray elements = jsonResult.getJSONArray("elements");
        final List<Poi> result = new ArrayList<>(elements.length());
        for (int i = 0; i < elements.length(); i++) {
            final JSONObject element = elements.getJSONObject(i);
            final Poi poi = new Poi();
            poi.setId(element.optLong("id"));
            poi.setCategory(element.optString("type"));
            poi.setType(type);
            if (element.has("tags")) {
                final JSONObject tags = element.getJSONObject("tags");
                // Sets the translated type name as a default, which a "name" tag overrides.
                // Elements without tags keep a null name.
                poi.setName(contextWrapper.getString(type.getPoiName()));
                final Iterator<String> it = tags.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    final String value = tags.getString(key);
                    if (key.equals("name")) {
                        poi.setName(value);
                    } else if (!key.equals(type.getTypeKey())) {
                        if (key.equals("wikipedia")) {
                            final int splitIndex = value.indexOf(':');
                            if (splitIndex >= 0) {
                                final String lang = value.substring(0, splitIndex);
                                final String wiki = value.substring(splitIndex + 1).replaceAll(" ", "_");
                                poi.getTags().put(getText(key, contextWrapper),
                                    "https://" + lang + ".wikipedia.org/wiki/" + wiki);
                            } else {
                                poi.getTags().put(getText(key, contextWrapper), getText(value, contextWrapper));
                            }
                        } else {
                            poi.getTags().put(getText(key, contextWrapper), getText(value, contextWrapper));
                        }
                    }
                }
            }
            // Now add the location.
            if ("node".equals(poi.getCategory())) {
                poi.setLocation(new LatLng(element.getDouble("lat"), element.getDouble("lon")));
            } else if (element.has("center")) {
                final JSONObject center = element.getJSONObject("center");
                poi.setLocation(new LatLng(center.getDouble("lat"), center.getDouble("lon")));
            }

            if (poi.getLocation() != null) {
                result.add(poi);
            }
        }
        return result;
    }

    private List<Poi> getFromCache(PoiType type, String key, ContextWrapper contextWrapper)
        throws IOException, JSONException {
        // Checks memory first. Null is returned only when neither memory nor a valid file has the
        // tile, which tells getPoi to fetch it.
        List<Poi> result = contextWrapper.getATContext().getPois(key);
        if (result == null) {
            final File dir = getPoiCacheDir(contextWrapper);
            final File cacheFile = new File(dir, key + ".json");
            if (cacheFile.exists()) {
                // Remove items which are older than 1 month.
                final long thirtyDaysAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
                if (cacheFile.lastModified() < thirtyDaysAgo) {
                    //noinspection ResultOfMethodCallIgnored
                    cacheFile.delete();
                } else {
                    final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                    try {
                        final StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Lines are joined without separators, which leaves the JSON parseable
                            // because newlines between tokens are only whitespace.
                            builder.append(line);
                        }
                        result = convertToPois(type, builder.toString(), contextWrapper);
                        // Puts the parsed list back in memory so that the next lookup of this key
                        // skips the file.
                        contextWrapper.getATContext().addPois(key, result);
                    } finally {
                        in.close();
                    }
                }
            }
        }
        return result;
    }

    @NonNull
    private File getPoiCacheDir(ContextWrapper contextWrapper) {
        final File base = AppDirectoryHandler.getCacheDirectory(contextWrapper.getActivityContext());
        return new File(base, "pois");
    }

    /**
     * Do some preprocessing on strings received from OpenStreetMap before you can use them.
     *
     * @param text the original text.
     * @return the text ready for use or the original text if no resource is available.
     */
    private String getText(String text, ContextWrapper contextWrapper) {
        int id;
        final String packageName = contextWrapper.getActivityContext().getPackageName();
        String name = text.replaceAll(":", "_");
        name = name.replaceAll("_//", "://");
        id = contextWrapper.getActivityContext().getResources().getIdentifier(name, "string", packageName);
        if (id == 0) {
            return text;
        } else {
            try {
                return contextWrapper.getString(id);
            } catch (Resources.NotFoundException ex) {
                return text;
            }
        }
    }

    /**
     * Reads the whole response body into one string. An error status makes getInputStream throw
     * IOException. The finally block closes the reader if it was opened and always disconnects.
     */
    private String requestStringFromUrl(URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", "http://www.tips.example/app/contact/");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            final StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    private String urlForPOISearch(PoiType type,
                                   double longitudeStart,
                                   double latitudeStart,
                                   double longitudeEnd,
                                   double latitudeEnd) {
        final StringBuilder result = new StringBuilder("http://overpass-api.de/api/interpreter?data=");
        // Overpass bounding boxes are ordered south, west, north, east, so latEnd is used as the
        // southern edge and latStart as the northern one.
        final String bbox = "(" + latitudeEnd + "," + longitudeStart + "," + latitudeStart + "," + longitudeEnd + ")";
        // Queries nodes, ways and relations carrying the type's tag in the box, asking for centers
        // and tags, with at most LIMIT results.
        final String query = "[out:json][timeout:" + TIMEOUT + "];(node[" + type.getType() + "]" + bbox + ";way[" +
            type.getType() + "]" + bbox + ";relation[" + type.getType() + "]" + bbox + ";);out qt center " + LIMIT +
            " tags;";
        try {
            // Encodes the whole query so that brackets, semicolons and quotes survive in the URL.
            // Java requires UTF-8 support, so the catch only wraps the checked exception.
            result.append(URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }

    /**
     * Deletes every cached file and then the directory, and finally clears the in-memory map so
     * that no stale tile remains in either place.
     */
    public void cleanPoiCache(ContextWrapper contextWrapper) {
        final File dir = getPoiCacheDir(contextWrapper);
        if (dir.exists()) {
            final File[] files = dir.listFiles();
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            dir.delete();
        }
        contextWrapper.getATContext().cleanPoiCache();
    }

    /**
     * Find all POI that belong to the given types and that lay in the given bounds.
     *
     * @param bounds the bounds.
     * @param type   the type.
     * @return the POIs.
     */
    public List<Poi> getPoi(LatLngBounds bounds, PoiType type, ContextWrapper contextWrapper) {
        final LatLngConverter converter = new LatLngConverter();
        // The two corners are converted to tile indices, and min and max then order them, so the
        // loops always run upward whichever corner gives the smaller index.
        final int minX = converter.getXTile(bounds.northeast, ZOOM);
        final int minY = converter.getYTile(bounds.northeast, ZOOM);
        final int maxX = converter.getXTile(bounds.southwest, ZOOM);
        final int maxY = converter.getYTile(bounds.southwest, ZOOM);
        final int startX = Math.min(minX, maxX);
        final int endX = Math.max(minX, maxX);
        final int startY = Math.min(minY, maxY);
        final int endY = Math.max(minY, maxY);
        final List<Poi> result = new ArrayList<>();
        double lonStart = converter.getLongitude(startX, PoiLoader.ZOOM);
        double lonEnd;
        double latStart;
        double latEnd;
        // Each step covers the tile between edges x-1 and x, so startX=4300 and endX=4301 give two
        // columns: 4300–4301 and 4301–4302.
        for (int x = startX + 1; x <= endX + 1; x++) {
            lonEnd = converter.getLongitude(x, PoiLoader.ZOOM);
            latStart = converter.getLatitude(startY, PoiLoader.ZOOM);
            for (int y = startY + 1; y <= endY + 1; y++) {
                latEnd = converter.getLatitude(y, PoiLoader.ZOOM);
                try {
                    // The key has the form <type>_<x>_<y>, using the far edge indices, and it
                    // names both the memory entry and the file.
                    final String key = type.getType() + "_" + x + "_" + y;
                    List<Poi> pois = getFromCache(type, key, contextWrapper);
                    if (pois == null) {
                        final String request = urlForPOISearch(type, lonStart, latStart, lonEnd, latEnd);
                        final String json = requestStringFromUrl(new URL(request));
                        pois = convertToPois(type, json, contextWrapper);
                        addToCache(key, pois, json, contextWrapper);
                    }
                    result.addAll(pois);
                } catch (IOException | JSONException e) {
                    Log.e(getClass().getName(), "getPoi", e);
                }
                // Moves the northern edge down to the edge just used, so the next row starts where
                // this one ended.
                latStart = latEnd;
            }
            // Moves the western edge to this column's eastern edge for the next column.
            lonStart = lonEnd;
        }
        return result;
    }
}
