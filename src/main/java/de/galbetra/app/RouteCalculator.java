/*
 * Measures a path distance on a Google map: startCalc places a start marker and a dark grey
 * polyline, each add extends the line, sums the leg lengths and shows the total in a toast, and a
 * one-second timer clears everything once no point has been added for over four seconds. All state
 * lives in the instance fields, and remove resets them. add needs a prior startCalc, because it
 * uses the line options, the line and the last point that startCalc sets.
 */
package de.galbetra.app;

import android.graphics.Color;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.galbetra.app.trackdb.LatiLong;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.ExceptionHandlingAsyncTask;
import de.galbetra.app.util.MarkerOptionsFactory;

import java.util.Timer;
import java.util.TimerTask;

public class RouteCalculator {

    private final ContextWrapper mContext;
    private final GoogleMap map;

    private Toast mInfo;
    private Polyline mRouteLine;
    private Marker mStartMarker;

    private boolean mRouteCalculatorActive = false;

    private Timer mTimer;

    private PolylineOptions mRouteLineOptions = null;

    private long mLastUpdated;
    private LatiLong mLastPoint;

    private double mDistance = 0.0D;

    public RouteCalculator(GoogleMap map, ContextWrapper context) {
        this.map = map;
        this.mContext = context;
    }

    private ContextWrapper getContext() {
        return mContext;
    }

    private void remove() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mRouteLine != null) {
            mRouteLine.remove();
            mRouteLine = null;
        }

        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }

        if (mInfo != null) {
            mInfo.cancel();
            mInfo = null;
        }

        mRouteLineOptions = null;
        mDistance = 0.0D;
        mLastUpdated = -1L;
        mLastPoint = null;

        mRouteCalculatorActive = false;
    }

    private void showDistance() {
        if (mInfo != null) {
            mInfo.cancel();
        }

        mInfo = Toast.makeText(mContext.getActivityContext(), mContext.getString(R.string.route_calculator_distance_info, mDistance), Toast.LENGTH_LONG);
        mInfo.show();
    }

    /**
     * The polyline is rebuilt from all accumulated options, then the old one is dropped. Each leg
     * adds distance() times 1000, so a leg of 0.25 adds 250 to mDistance.
     */
    public void add(LatLng newPos) {
        mLastUpdated = System.currentTimeMillis();
        LatiLong newPoint = new LatiLong(newPos.latitude, newPos.longitude);

        mRouteLineOptions.add(newPos);

        Polyline polyline = map.addPolyline(mRouteLineOptions);

        mRouteLine.remove();
        mRouteLine = polyline;

        mDistance += mLastPoint.distance(newPoint) * 1000.0d;
        mLastPoint = newPoint;

        showDistance();
    }

    public boolean isRouteCalculatorActive() {
        return mRouteCalculatorActive;
    }

    /**
     * A previous session is torn down first; a non-null mRouteLineOptions marks one that remove
     * has not yet cleared.
     */
    public void startCalc(LatLng startPos) {
        if (mRouteLineOptions != null) {
            remove();
        }

        mRouteCalculatorActive = true;

        mStartMarker = map.addMarker(MarkerOptionsFactory.createRouteCalculatorMarkerOptions(startPos));

        mLastUpdated = System.currentTimeMillis();
        mLastPoint = new LatiLong(startPos.latitude, startPos.longitude);

        mRouteLineOptions = new PolylineOptions().width(7.0f).color(Color.DKGRAY);
        mRouteLineOptions.add(startPos);
        mRouteLineOptions.zIndex(2.0f);

        mRouteLine = map.addPolyline(mRouteLineOptions);

        // Ticks after one second and then every second; with the last point added at t=10000 ms,
        // the first tick after 14000 ms finds 10000+4000 below the clock and clears the route.
        mTimer = new Timer("RouteCalculator");
        mTimer.schedule(new RouteCalculatorTimer(this), 1000, 1000);

        mInfo = Toast.makeText(mContext.getActivityContext(), R.string.route_calculator_start, Toast.LENGTH_LONG);
        mInfo.show();
    }

    /**
     * Clears the active flag, then records the final point; the line, marker and toast are cleared
     * later by the timer, four seconds after this last add.
     */
    public void stopCalc(LatLng pos) {
        mRouteCalculatorActive = false;
        add(pos);
    }

    class RouteCalculatorTimer extends TimerTask {

        private final RouteCalculator mRouteCalculator;

        public RouteCalculatorTimer(RouteCalculator routeCalculator) {
            this.mRouteCalculator = routeCalculator;
        }

        @Override
        public void run() {
            // Drop the route once no point was added for more than four seconds
            if ((mRouteCalculator.mLastUpdated + 4000L) < System.currentTimeMillis()) {

                // remove() is handed to the task's post-execute callback rather than run on the
                // timer thread, because it changes map objects and the toast.
                new ExceptionHandlingAsyncTask<Void, Void, Void>(mRouteCalculator.getContext()) {

                    @Override
                    protected Void doInBackground2(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute2(Void result) {
                        mRouteCalculator.remove();
                    }
                }.execute();
            }
        }
    }

}
