// Stand-in for the Google Maps Android API class GoogleMap: keeps what the app puts on the map
// (markers, lines, areas, tile overlays, map type, camera, listeners) so a run can act as a user
// (tap..., longPressMap) and read back what the map shows (get...).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, settlePosted, cameraMoved;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = add(new TileOverlay(this, options));
        settleLater();
        return overlay;
    }

    private <S> S add(S shape) {
        shapes.add(shape);
        return shape;
    }

    /** Takes a marker, line, area or tile overlay off the map (their remove() calls this). */
    public void remove(Object shape) {
        shapes.remove(shape);
        hideInfoWindow(shape);
    }

    /**
     * Shows the info window of a marker on the map, closing any other, and asks the
     * InfoWindowAdapter for its view (Marker.showInfoWindow calls this).
     */
    public void showInfoWindow(Marker marker) {
        if (!shapes.contains(marker)) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    /** Closes the info window if it belongs to the marker (Marker.hideInfoWindow calls this). */
    public void hideInfoWindow(Object marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the InfoWindowAdapter gave for the open info window, or null (default window). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Sets the camera at once (zoom kept within 2..21). Then, posted to the main looper, the tile
     * overlays fetch the tiles in view and the camera-idle listener is called.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition to = update.move.apply(camera);
        camera = new CameraPosition(to.target, Math.max(2, Math.min(21, to.zoom)));
        cameraMoved = true;
        settleLater();
    }

    /** Like moveCamera: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    private void settleLater() {
        if (!settlePosted) {
            settlePosted = true;
            handler.post(this::settle);
        }
    }

    /** Asks each tile overlay's provider for the tiles in view at the integer zoom, as the renderer does. */
    private void settle() {
        settlePosted = false;
        int z = (int) camera.zoom, n = 1 << z;
        double[] b = Projection.bounds(camera);
        for (TileOverlay overlay : getTileOverlays()) {
            Map<String, Tile> tiles = overlay.getTiles();
            tiles.clear();
            for (int x = (int) (b[0] * n); x <= Math.min(n - 1, (int) (b[2] * n)); x++) {
                for (int y = (int) (b[1] * n); y <= Math.min(n - 1, (int) (b[3] * n)); y++) {
                    Tile tile = overlay.getTileProvider().getTile(x, y, z);
                    if (tile != null && tile != TileProvider.NO_TILE) {
                        tiles.put(z + "/" + x + "/" + y, tile);
                    }
                }
            }
        }
        if (cameraMoved) {
            cameraMoved = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** A tap on the map away from markers: closes the info window, then calls the map-click listener. */
    public void tapMap(LatLng point) {
        hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public void longPressMap(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** Calls the marker-click listener; unless it returns true, the marker's info window opens. */
    public void tapMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    public void tapInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Calls the polygon-click listener if the polygon is clickable. */
    public void tapPolygon(Polygon polygon) {
        if (polygon.isClickable() && polygonClickListener != null) {
            polygonClickListener.onPolygonClick(polygon);
        }
    }

    /** Calls the my-location-button listener and returns its answer (false without one). */
    public boolean tapMyLocationButton() {
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }

    /** Markers still on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return shapes(Marker.class);
    }

    public List<Polyline> getPolylines() {
        return shapes(Polyline.class);
    }

    public List<Polygon> getPolygons() {
        return shapes(Polygon.class);
    }

    public List<TileOverlay> getTileOverlays() {
        return shapes(TileOverlay.class);
    }

    private <S> List<S> shapes(Class<S> type) {
        List<S> list = new ArrayList<>();
        for (Object shape : shapes) {
            if (type.isInstance(shape)) {
                list.add(type.cast(shape));
            }
        }
        return list;
    }
}
