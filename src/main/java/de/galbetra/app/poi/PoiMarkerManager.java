package de.galbetra.app.poi;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.galbetra.app.R;
import de.galbetra.app.util.ContextWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * Loads all currently shown POI asynchronously from {@link PoiLoader}, shows the corresponding markers and shows
 * the info windows of a POI.
 *
 */
public class PoiMarkerManager implements PoiLoaderListener {

    /**
     * This executor is static and single-threaded, so load tasks from all managers run one at a
     * time in the order they were submitted.
     */
    private static Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final ContextWrapper context;
    private final GoogleMap map;
    /**
     * The map works in both directions: a marker leads back to its POI, and a POI tells whether it
     * already has a marker. Duplicates are detected through Poi's equals and hashCode.
     */
    private final BidiMap<Poi, Marker> poiMarker = new DualHashBidiMap<>();
    private PoiLoaderTask poiLoaderTask;

    /**
     * Creates a new PoiMarkerManager.
     *
     * @param context A context wrapper for the current activity.
     * @param map     The google map.
     */
    public PoiMarkerManager(final ContextWrapper context, final GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    private Poi getPoi(final Marker marker) {
        return poiMarker.getKey(marker);
    }

    /**
     * Each marker has to be removed from the GoogleMap before the map is cleared. Otherwise it
     * would stay drawn with no reference left to remove it.
     */
    private void removeMarker() {
        // Remove all POI markers from the map.
        Iterator<Marker> it = poiMarker.values().iterator();
        while (it.hasNext()) {
            Marker m = it.next();
            m.remove();
        }
        poiMarker.clear();
    }

    /**
     * Clears the POI cache.
     */
    public void cleanPoiCache() {
        new PoiLoader().cleanPoiCache(context);
    }

    /**
     * Checks whether the given marker is a poi.
     *
     * @param marker The marker to check.
     * @return True if marker is a poi, false otherwise.
     */
    public boolean isPoi(final Marker marker) {
        return poiMarker.containsValue(marker);
    }

    /**
     * Loads POI and creates markers for the given camera position.
     *
     * @param position A camera position.
     */
    public void loadPois(final CameraPosition position) {
        // Below zoom 12 nothing is loaded, a running or queued load is cancelled and all POI
        // markers are removed. At 12 and above, markers only accumulate, even for POI that have
        // scrolled out of view.
        if (position.zoom >= 12) {

            // 1.) Start load and add POI markers.
            if (poiLoaderTask != null && poiLoaderTask.getStatus() == AsyncTask.Status.PENDING) {
                poiLoaderTask.cancel(true);
            }
            // The bounds come from the map's current visible region, not from the position that is
            // passed in.
            poiLoaderTask = new PoiLoaderTask(this, context, map.getProjection().getVisibleRegion().latLngBounds);
            poiLoaderTask.executeOnExecutor(EXECUTOR, position);

        } else {
            if (poiLoaderTask != null) {
                poiLoaderTask.cancel(true);
            }
            removeMarker();
        }
    }

    @Override
    public void poisLoaded(final List<Poi> pois) {
        for (Poi poi : pois) {
            // POI that are already shown keep their existing marker, so overlapping reloads create
            // no duplicate markers.
            if (!poiMarker.containsKey(poi)) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(poi.getLocation())
                        .title(poi.getName())
                        .icon(BitmapDescriptorFactory.fromResource(poi.getType().getIcon())));
                poiMarker.put(poi, marker);
            }
        }
    }

    /**
     * Removes all POI markers and reloads POI for the current camera position.
     */
    public void reloadPois() {
        // Clearing first makes every POI count as new in poisLoaded, so all markers are recreated.
        removeMarker();
        loadPois(map.getCameraPosition());
    }

    /**
     * Shows an info window for the given POI marker.
     *
     * @param marker The POI marker.
     */
    public void showInfoWindow(final Marker marker) {
        // Markers that are not POI have no key here and are ignored.
        Poi poi = getPoi(marker);
        if (poi == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context.getActivityContext());
        View contentView = inflater.inflate(R.layout.marker_poi, null);
        TextView txtTy = ((TextView) contentView.findViewById(R.id.markertitle));
        txtTy.setText(marker.getTitle());
        ((ImageView) contentView.findViewById(R.id.marker_poi_image)).setImageResource(poi.getType().getIcon());
        TextView tvCopyRight = ((TextView) contentView.findViewById(R.id.marker_poi_source));
        tvCopyRight.setText(Html.fromHtml(context.getString(R.string.openstreetmap_copyright)));
        tvCopyRight.setClickable(true);
        tvCopyRight.setMovementMethod(LinkMovementMethod.getInstance());
        TableLayout table = (TableLayout) contentView.findViewById(R.id.marker_poi_table);
        for (String key : poi.getTagKeysSorted()) {
            View tableRow = inflater.inflate(R.layout.marker_poi_row, null);
            ((TextView) tableRow.findViewById(R.id.column1)).setText(key);
            TextView tv = (TextView) tableRow.findViewById(R.id.column2);
            // Values whose key contains "Telefon" or "Fax" have phone numbers turned into links.
            if (key.contains("Telefon") || key.contains("Fax")) {
                tv.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            }
            tv.setText(poi.getTags().get(key));
            table.addView(tableRow);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivityContext());
        builder.setView(contentView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
