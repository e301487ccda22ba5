/*
 * Draws zones and ways from a Bsg onto the map while a preference allows it. The constructor and
 * settingsChanged start a BsgLoaderTask, and its result arrives in bsgLoaded, which adds
 * translucent clickable polygons and green polylines. Each polygon is mapped to its zone name, so
 * a click can show that name in a toast. The two collections also serve as the loaded flag:
 * settingsChanged reloads when either is null and, when the preference is off, removes every shape
 * and sets both to null.
 */
package de.galbetra.app.bsg;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.galbetra.app.Constants;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.bsg.Bsg;
import de.galbetra.app.trackdb.LatiLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BsgManager implements BsgLoaderListener {

    private ContextWrapper context;
    private GoogleMap map;
    /**
     * Keyed by the drawn polygon, so the click listener can look up the zone name of the clicked
     * shape.
     */
    private Map<Polygon,String> kernzonen;

    private List<Polyline> ways;

    public BsgManager(ContextWrapper pContext, GoogleMap pMap) {
        context = pContext;
        map = pMap;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext.getActivityContext());
        // Defaults to true, so zones are shown when the user has never set the preference.
        boolean showBsg = defaultSharedPreferences.getBoolean(Constants.PREFERENCES_KERNZONE, true);
        if (showBsg) {
            BsgLoaderTask kernzoneLoaderTask = new BsgLoaderTask(pContext, this);
            kernzoneLoaderTask.execute();
        }
    }

    @Override
    public void bsgLoaded(Bsg pBsg) {
        kernzonen = new HashMap<Polygon, String>();
        ways = new ArrayList<Polyline>();



        for (Map.Entry<String, List<LatiLong>> entry : pBsg.getZone().entrySet()) {

            PolygonOptions polygonOptions = new PolygonOptions();
            // A stroke width of 0 leaves only the fill, and an alpha of 40 out of 255 makes it a
            // faint red. Clickable is required for the polygon click listener to fire, and z-index
            // 8 keeps the fill below the ways at 9.
            polygonOptions.strokeWidth(0).fillColor(Color.argb(40,255,0,0)).zIndex(8).clickable(true);
            for (LatiLong latiLong : entry.getValue()) {
                polygonOptions.add(new LatLng(latiLong.latitude, latiLong.longitude));
            }

            Polygon polygon = map.addPolygon(polygonOptions);
            kernzonen.put(polygon, entry.getKey());
        }

        // The map holds a single polygon click listener, so setting it here replaces any polygon
        // listener set earlier.
        map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon pPolygon) {
                Toast.makeText(context.getActivityContext(), "Kernzone " + kernzonen.get(pPolygon), Toast.LENGTH_SHORT).show();
            }
        });

        for (List<LatiLong> way : pBsg.getWays()) {

            PolylineOptions polylineOptions = new PolylineOptions();
            // Opaque green at z-index 9 draws the ways above the zone fill.
            polylineOptions.color(Color.argb(255, 0, 160, 0)).zIndex(9).width(5);
            for (LatiLong latiLong : way) {
                polylineOptions.add(new LatLng(latiLong.latitude, latiLong.longitude));
            }

            Polyline polyline = map.addPolyline(polylineOptions);
            ways.add(polyline);
        }
    }

	public void settingsChanged() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getActivityContext());
        boolean mapKernzonen = defaultSharedPreferences.getBoolean(Constants.PREFERENCES_KERNZONE, true);
		if (mapKernzonen) {
			// If either collection is null, both are reloaded.
			if (kernzonen == null || ways == null) {
				BsgLoaderTask bsgLoaderTask = new BsgLoaderTask(context, this);
				bsgLoaderTask.execute();
			}
		} else {
			// Each shape is removed from the map before its collection is dropped; setting null
			// marks the data as unloaded, so turning the preference back on loads it again.
			if (kernzonen != null) {
				for (Polygon polygon : kernzonen.keySet()) {
					polygon.remove();
				}
				kernzonen = null;
			}

            if (ways != null) {
                for (Polyline polyline : ways) {
                    polyline.remove();
                }
                ways = null;
            }
		}
	}



}
