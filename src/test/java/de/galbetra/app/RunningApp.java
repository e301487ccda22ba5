package de.galbetra.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.galbetra.app.detail.SplashScreenActivity;
import de.galbetra.app.drawer.TileProviderRegistry;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.main.MainActivity;
import de.galbetra.web.StandInWeb;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: a device with the Google Maps app and the location
 * permission, the stand-in web, and the launcher start followed through the activities it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpDevice() throws Exception {
        StandInWeb.start();
        StandInWeb.setOffline(false);
        app = RuntimeEnvironment.getApplication();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newProcess();
    }

    /** Each test (and restart) is a new process: the app's static state starts empty. */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(TileProviderRegistry.class, "registry", null);
    }

    protected ATContext atContext() {
        return (ATContext) app;
    }

    /** Starts the launcher activity and follows it to the main screen with its tracks loaded. */
    protected MainActivity startApp() {
        MainActivity main = launch();
        waitUntil(() -> atContext().getTrackDb() != null && !map(main).getMarkers().isEmpty());
        return main;
    }

    /** Starts the launcher activity and follows it to the main screen. */
    protected MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher);
        started.add(splash.setup());
        return (MainActivity) follow(follow(splash.get()));
    }

    /** Leaves the app as a process end does (the activities stop, its memory goes) and starts it again. */
    protected MainActivity restartApp() {
        for (ActivityController<?> activity : started) {
            activity.pause().stop().destroy();
        }
        started.clear();
        atContext().setTrackDb(null);
        ReflectionHelpers.<Set<?>>getField(app, "favourites").clear();
        newProcess();
        return startApp();
    }

    /** Launches the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A follow(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<A> type = (Class<A>) Class.forName(next[0].getComponent().getClassName());
            ActivityController<A> activity = Robolectric.buildActivity(type, next[0]);
            started.add(activity.setup());
            return activity.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The map stand-in of the main screen. */
    protected static GoogleMap map(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        assertNotNull(map[0]);
        return map[0];
    }

    protected static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return texts;
    }

    protected static ListView trackList(MainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    /** The titles of the list rows, top down. */
    protected static List<String> rows(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListAdapter rows = trackList(main).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getView(i, null, trackList(main)).findViewById(R.id.search_result_title))
                    .getText().toString());
        }
        return titles;
    }

    /** The marker on the main map with this title, or null. */
    protected static Marker marker(MainActivity main, String title) {
        return marker(map(main), title);
    }

    /** The marker on the map with this title, or null. */
    protected static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** Pans and zooms the main map as a user does. */
    protected static void moveTo(MainActivity main, double latitude, double longitude, float zoom) {
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        idle();
    }

    /** Taps the entry at this position in the main screen's drawer. */
    protected static void drawer(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
