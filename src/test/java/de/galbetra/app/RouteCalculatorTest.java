/*
 * Exercises RouteCalculator on a map and on an activity built by Robolectric. startCalc begins a
 * route, add extends it and stopCalc closes it. Each step is checked through the latest toast text
 * and through the polylines and markers the map holds. The calculator keeps a timer in its mTimer
 * field, which the test cancels after each run so that it cannot outlive the test.
 */
package de.galbetra.app;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.galbetra.app.detail.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteCalculatorTest {

    /**
     * Built directly so the test can count the polylines and markers the calculator puts on it.
     */
    private final GoogleMap map = new GoogleMap();
    private final RouteCalculator calculator =
            new RouteCalculator(map, Robolectric.buildActivity(SplashScreenActivity.class).get());

    @After
    public void stopTimer() {
        // mTimer is private, so it is read by reflection; it is null when no timer was ever
        // created.
        Timer timer = ReflectionHelpers.getField(calculator, "mTimer");
        if (timer != null) {
            timer.cancel();
        }
    }

    @Test
    public void sumsTheLegsAndStartsAfreshOnANewStart() {
        // legs of 0.001° latitude, 111.2 m each
        calculator.startCalc(new LatLng(48.400, 9.2));
        assertTrue(calculator.isRouteCalculatorActive());
        calculator.add(new LatLng(48.401, 9.2));
        calculator.stopCalc(new LatLng(48.400, 9.2));

        // Two legs of 111.2 m each give 222.4 m, shown in whole metres as 222.
        assertEquals("Strecke: 222 m", ShadowToast.getTextOfLatestToast());
        assertFalse(calculator.isRouteCalculatorActive());
        assertEquals(1, map.getPolylines().size());
        // The line holds all three points: the start, the added point and the stop point.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(1, map.getMarkers().size());

        // A new start still leaves one polyline and one marker, so the earlier route's shapes do
        // not remain beside the new ones.
        calculator.startCalc(new LatLng(48.5, 9.2));
        assertEquals(1, map.getPolylines().size());
        assertEquals(1, map.getMarkers().size());
        calculator.add(new LatLng(48.501, 9.2));
        // The new route counts from its own start: one leg of 111 m, and its line has only two
        // points.
        assertEquals("Strecke: 111 m", ShadowToast.getTextOfLatestToast());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
    }
}
