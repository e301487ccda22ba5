/*
 * Runs the app's main screen, which switches between a Google map and a list of the tracks in the
 * track database, shown as clustered markers. onCreate builds the drawer and asks for the map
 * asynchronously. onMapReady then wires the listeners, restores the saved preferences, and either
 * loads the track DB or replays the already loaded tracks through trackAddedToTrackDb and
 * trackDbLoaded. trackDbLoaded ends in search, which fills mFoundTracks and the list adapter. The
 * click handlers, navigation buttons and favourite action all share mSelectedTrack: showTrack
 * starts a TrackLoaderTask and trackLoaded draws the result. State is kept in SharedPreferences on
 * onStop and in the instance Bundle, and the order in onMapReady matters because loadPreferences
 * and addTrack need the map and cluster manager that setUpMap creates.
 */
package de.galbetra.app.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.AppDirectoryHandler;
import de.galbetra.app.NonHierarchicalDistanceBasedAlgorithm;
import de.galbetra.app.R;
import de.galbetra.app.RouteCalculator;
import de.galbetra.app.TrackMgr;
import de.galbetra.app.TrackMgrClusterManager;
import de.galbetra.app.TrackMgrClusterRenderer;
import de.galbetra.app.TrackMgrClustered;
import de.galbetra.app.bsg.BsgManager;
import de.galbetra.app.cache.CacheManagementDialog;
import de.galbetra.app.cache.CacheManagementListener;
import de.galbetra.app.cache.CacheType;
import de.galbetra.app.cache.CleanMapCache;
import de.galbetra.app.cache.CleanTrackCache;
import de.galbetra.app.detail.DetailActivity;
import de.galbetra.app.drawer.BackupDrawerItem;
import de.galbetra.app.drawer.CacheManagementDrawerItem;
import de.galbetra.app.drawer.ChangeLogDrawerItem;
import de.galbetra.app.drawer.DownloadMapDrawerItem;
import de.galbetra.app.drawer.DownloadMapHandler;
import de.galbetra.app.drawer.DrawerActivity;
import de.galbetra.app.drawer.DrawerAdapter;
import de.galbetra.app.drawer.DrawerItem;
import de.galbetra.app.drawer.DrawerItemHandler;
import de.galbetra.app.drawer.FeedbackDrawerItem;
import de.galbetra.app.drawer.HelpDrawerItem;
import de.galbetra.app.drawer.ImpressumDrawerItem;
import de.galbetra.app.drawer.SettingsDrawerItem;
import de.galbetra.app.drawer.TileProviderRegistry;
import de.galbetra.app.drawer.TileProviderRegistryItem;
import de.galbetra.app.image.ImageDetailActivity;
import de.galbetra.app.image.ImageFetcher;
import de.galbetra.app.image.ThumbnailImageCache;
import de.galbetra.app.poi.CleanPoiCacheTask;
import de.galbetra.app.poi.PoiMarkerManager;
import de.galbetra.app.search.SearchActivity;
import de.galbetra.app.search.SearchResultAdapter;
import de.galbetra.app.search.SortEnum;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackDb;
import de.galbetra.app.trackdb.TrackDbLoaderListener;
import de.galbetra.app.trackdb.TrackDbLoaderTasks;
import de.galbetra.app.trackdb.TrackLoaderListener;
import de.galbetra.app.trackdb.TrackLoaderTask;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.TrackSearchParameter;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.util.AndroidUtils;
import de.galbetra.app.util.ChangeLog;
import de.galbetra.app.util.ContextWrapper;
import de.galbetra.app.util.DistanceToTargetComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The MainActivity of the app. It shows various buttons as well as a view flipper with a google
 * map and a list.
 */
public class MainActivity extends GalbetraActivity implements
        CacheManagementListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener,
        CacheManagementDialog.CacheDialogListener,
        DrawerActivity,
        GoogleMap.OnMapLongClickListener,
        TrackDbLoaderListener,
        TrackLoaderListener,
        OnMapReadyCallback,
        DownloadMapHandler {

    /**
     * One key serves three uses: the preference key in the SELECTED file, a Bundle key, and an
     * Intent extra exchanged with DetailActivity and read from the launching intent. It carries
     * the selected drawer item's toString text, which mDrawerHandler.setSelectedItem takes back.
     */
    private static final String SELECTED_MAP = "SELECTED_MAP";
    /**
     * Used as a preference key, a Bundle key and a launching-intent extra. A track id stored under
     * it becomes mSelectedTrack on restore.
     */
    private static final String STATE_SELECTED_TRACK = "STATE_SELECTED_TRACK";
    /**
     * In SharedPreferences, latitude and longitude are stored as raw long bits of the double,
     * because preferences have no double type. In the Bundle they are stored as plain doubles.
     */
    private static final String STATE_POS_LAT = "STATE_POS_LAT";
    private static final String STATE_POS_LNG = "STATE_POS_LNG";
    private static final String STATE_POS_ZOOM = "STATE_POS_ZOOM";
    /**
     * True when the list view, not the map, was on screen.
     */
    private static final String STATE_VIEW_LIST = "STATE_VIEW_LIST";
    /**
     * Name of the preference file holding the search filter and sort order. The SELECTED file
     * holds view state, map choice, camera and selection.
     */
    private static final String TRACK_SEARCH_PARAMS = "TRACK_SEARCH_PARAMS";
    private static final String SELECTED = "SELECTED";
    private static final String KEYWORDS = "KEYWORDS";
    private static final String FAVOURITES_ONLY = "FAVOURITES_ONLY";
    private static final String NEW_ONLY = "NEW_ONLY";
    private static final String OWN_ONLY = "OWN_ONLY";
    private static final String ACTIVITY = "ACTIVITY";
    private static final String BLOGURL = "BLOGURL";
    private static final String SORT = "SORT";
    /**
     * The six range keys hold ints. savePreferences removes a key when its field is null, and
     * loadPreferences reads it with default -1 and leaves the field untouched on -1, so a stored
     * value of -1 reads the same as an absent one.
     */
    private static final String DISTANCEMIN = "DISTANCEMIN";
    private static final String DISTANCEMAX = "DISTANCEMAX";
    private static final String DURATIONMIN = "DURATIONMIN";
    private static final String DURATIONMAX = "DURATIONMAX";
    private static final String ALTITUDEMIN = "ALTITUDEMIN";
    private static final String ALTITUDEMAX = "ALTITUDEMAX";

    // Request codes for started activities and permission requests.
    private static final int DETAIL_INTENT = 42;
    /**
     * Results for these request codes arrive in onActivityResult, which acts only on
     * DETAIL_INTENT, SETTINGS_INTENT and SEARCH_INTENT, and only when the result is RESULT_OK.
     */
    private static final int IMAGE_DETAIL_INTENT = 47;
    private static final int SETTINGS_INTENT = 48;
    private static final int SEARCH_INTENT = 49;
    /**
     * onRequestPermissionsResult reacts only to this code and shows the user's location when it is
     * granted.
     */
    private static final int LOCATION_REQUEST = 77;

    /**
     * Logical association between tracks/markers and track model.
     */
    private final LongSparseArray<TrackMgrClustered> mTracks = new LongSparseArray<>();
    /**
     * When true, trackLoaded moves the camera onto the loaded track. showTrack and a launching
     * intent with a track id set it; onCameraIdle and onMapClick clear it. If the camera settles
     * before the track finishes loading, the focus move is skipped.
     */
    private boolean mFocusOnTrack = false;

    /**
     * The current selected track.
     */
    private Long mSelectedTrack = null;
    /**
     * Current filter. search replaces it, savePreferences persists it and SearchActivity receives
     * it as an extra.
     */
    private TrackSearchParameter mTrackSearchParams = new TrackSearchParameter();

    /**
     * List of tracks matching the current search parameters.
     */
    private List<TrackMgrClustered> mFoundTracks = new ArrayList<>();

    /**
     * Created at the end of onMapReady, and used by the SETTINGS_INTENT branch of
     * onActivityResult.
     */
    private BsgManager bsgManager = null;

    /**
     * Set when the user clears the blog cache. It is passed once to the next DetailActivity launch
     * through DETAIL_INTENT_CLEAN_BLOG and then reset to false.
     */
    private boolean mCleanBlog = false;
    /**
     * Set only after onMapReady finishes. onStop saves preferences only then, because
     * savePreferences reads the map's camera position and the drawer selection.
     */
    private boolean mInitializedSuccessully = false;
    /**
     * Sort order for the list; it is persisted under SORT and passed to SearchResultAdapter.
     */
    private SortEnum sortEnum = SortEnum.DISTANCE_UP;

    /**
     * Fields annotated for ButterKnife are filled by ButterKnife.bind in onCreate, which is why
     * they are not private. They stay null until that call.
     */
    @BindView(R.id.map_source)
    TextView copyright;
    @BindView(R.id.backTrack)
    ImageButton backTrackButton;
    @BindView(R.id.forwardTrack)
    ImageButton forwardTrackButton;
    /**
     * Each action comes with an enabled drawable and a gray one, and the setters below pick
     * between them from the enabled state. Star and search also have a yellow variant for a
     * favourite track or an active filter.
     */
    @BindDrawable(R.drawable.ic_action_previous_item)
    Drawable backTrackIcon;
    @BindDrawable(R.drawable.ic_action_previous_item_gray)
    Drawable backTrackIconGray;
    @BindDrawable(R.drawable.ic_action_star)
    Drawable favoriteIcon;
    @BindDrawable(R.drawable.ic_action_star_gray)
    Drawable favoriteIconGray;
    @BindDrawable(R.drawable.ic_action_star_yellow)
    Drawable favoriteIconYellow;
    @BindDrawable(R.drawable.ic_action_next_item)
    Drawable forwardTrackIcon;
    @BindDrawable(R.drawable.ic_action_next_item_gray)
    Drawable forwardTrackIconGray;
    @BindDrawable(R.drawable.ic_action_record)
    Drawable recordIcon;
    @BindDrawable(R.drawable.ic_action_record_gray)
    Drawable recordIconGray;
    @BindDrawable(R.drawable.ic_action_search)
    Drawable searchIcon;
    @BindDrawable(R.drawable.ic_action_search_gray)
    Drawable searchIconGray;
    @BindDrawable(R.drawable.ic_action_search_yellow)
    Drawable searchIconYellow;
    @BindDrawable(R.drawable.ic_action_sort_by_size)
    Drawable sortIcon;
    @BindDrawable(R.drawable.ic_action_sort_by_size_gray)
    Drawable sortIconGray;
    @BindDrawable(R.drawable.ic_action_view_as_list)
    Drawable viewAsListIcon;
    @BindDrawable(R.drawable.ic_action_view_as_list_gray)
    Drawable viewAsListIconGray;
    @BindDrawable(R.drawable.ic_action_map)
    Drawable viewAsMapIcon;
    @BindDrawable(R.drawable.ic_action_map_gray)
    Drawable viewAsMapIconGray;
    @BindView(R.id.emptyListView)
    TextView emptyListView;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.listView)
    RelativeLayout listView;
    @BindView(R.id.mapView)
    RelativeLayout mapView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressList)
    ProgressBar progressList;
    @BindView(R.id.progressMap)
    ProgressBar progressMap;
    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created in setUpMap. The map click handlers read it, which they can do because the map
     * listeners are only registered in that same method.
     */
    private RouteCalculator mRouteCalculator;
    /**
     * Null until onMapReady. Both setUpMapIfNeeded and onMapReady test it so that setup runs once.
     */
    private GoogleMap map;
    /**
     * Null until onCreateOptionsMenu. Every icon setter does nothing while it is null, and
     * onCreateOptionsMenu repeats their work once the menu exists.
     */
    private Menu mMenu;
    /**
     * Created in onMapReady, after loadPreferences has restored sortEnum.
     */
    private SearchResultAdapter searchResultAdapter;
    private TrackMgrClusterManager mClusterMgr;
    private TrackMgrClusterRenderer mTrackMgrClusterRenderer;
    // Manager for drawer functions.
    private DrawerItemHandler mDrawerHandler;
    // Image fetcher for track markers with images.
    private ImageFetcher imageFetcher;
    private PoiMarkerManager poiMarkerManager;

    /**
     * Wraps a track in a new cluster item on the map and records it in mTracks under its id. If an
     * entry already exists for that id, for example when the DB is reloaded, the old item is
     * removed first so its markers don't stay behind. Before setUpMap has created the cluster
     * manager and renderer, only the favourite flag is set and nothing is added.
     */
    private void addTrack(Track track) {
        // Sets the favourite flag before the wrapper is built, so the new marker reflects it.
        track.setFavourite(getATContext().isFavourite(track.getTrackId()));

        if (mClusterMgr != null && mTrackMgrClusterRenderer != null) {
            TrackMgrClustered trackMgrClustered = new TrackMgrClustered(track, map, mClusterMgr, mTrackMgrClusterRenderer);

            TrackMgrClustered tmc = mTracks.get(track.getTrackId());
            if (tmc != null) {
                tmc.remove();
            }

            mTracks.put(track.getTrackId(), trackMgrClustered);
        }
    }

    /**
     * Change the favourite icon in the menu. Enabled only if a track is selected and the map is
     * shown.
     */
    private void adjustFavouriteIcon() {
        if (mMenu != null) {
            final MenuItem item = mMenu.findItem(R.id.action_favourite);

            // Example: with a track selected and the list shown, the item is disabled and hidden.
            // With the map shown and no selection, it is visible but gray.
            boolean enabled = mSelectedTrack != null && viewFlipper.getCurrentView().equals(mapView);
            item.setEnabled(enabled);
            item.setVisible(viewFlipper.getCurrentView().equals(mapView));

            Drawable icon = favoriteIcon;

            if (enabled) {
                // If the DB is not loaded or the id is not in it, the plain star is kept rather
                // than failing.
                if (getATContext().getTrackDb() != null && getATContext().getTrackDb().getTrack(mSelectedTrack) != null) {
                    if (getATContext().getTrackDb().getTrack(mSelectedTrack).isFavourite()) {
                        icon = favoriteIconYellow;
                    }
                }
            } else {
                icon = favoriteIconGray;
            }
            item.setIcon(icon);
        }
    }

    /**
     * Check if there is a changelog to be shown to the user, e.g. after an update of the app.
     */
    private void checkShowVersionInfo() {
        ChangeLog cl = new ChangeLog(this);
        // firstRun decides whether the change log dialog opens at all.
        if (cl.firstRun()) {
            cl.getLogDialog().show();
        }
    }

    /**
     * When the map/list state is restored, set the proper views. Used both when loading the
     * preferences and in onRestoreInstanceState.
     *
     * @param showList shows list if true, else shows map.
     */
    private void initMapListView(boolean showList) {
        if (showList) {
            // Looks the child up by view, not by fixed index, so the order in the layout doesn't
            // matter.
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(listView));
        } else {
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(mapView));
        }

        // The view, favourite and sort icons all depend on the current child, so they are
        // refreshed after every switch.
        setMapListViewIcon(true);
        adjustFavouriteIcon();
        setSortIcon(true);
    }

    /**
     * Load stored search parameters and view state from preferences.
     */
    private void loadPreferences() {
        SharedPreferences searchParams = getSharedPreferences(TRACK_SEARCH_PARAMS, MODE_PRIVATE);
        // The default -1 marks a missing key, which keeps the value that TrackSearchParameter
        // already holds.
        int distanceMin = searchParams.getInt(DISTANCEMIN, -1);
        if (distanceMin != -1) {
            mTrackSearchParams.distanceMin = distanceMin;
        }
        int distanceMax = searchParams.getInt(DISTANCEMAX, -1);
        if (distanceMax != -1) {
            mTrackSearchParams.distanceMax = distanceMax;
        }
        int durationMin = searchParams.getInt(DURATIONMIN, -1);
        if (durationMin != -1) {
            mTrackSearchParams.durationMin = durationMin;
        }
        int durationMax = searchParams.getInt(DURATIONMAX, -1);
        if (durationMax != -1) {
            mTrackSearchParams.durationMax = durationMax;
        }
        int altitudeMin = searchParams.getInt(ALTITUDEMIN, -1);
        if (altitudeMin != -1) {
            mTrackSearchParams.altitudeMin = altitudeMin;
        }
        int altitudeMax = searchParams.getInt(ALTITUDEMAX, -1);
        if (altitudeMax != -1) {
            mTrackSearchParams.altitudeMax = altitudeMax;
        }

        // Missing boolean flags fall back to false, and a missing activity or blog URL falls back
        // to null.
        mTrackSearchParams.favouritesOnly = searchParams.getBoolean(FAVOURITES_ONLY, false);
        mTrackSearchParams.newOnly = searchParams.getBoolean(NEW_ONLY, false);
        mTrackSearchParams.ownOnly = searchParams.getBoolean(OWN_ONLY, false);
        mTrackSearchParams.activity = searchParams.getString(ACTIVITY, null);
        mTrackSearchParams.setKeywords(searchParams.getStringSet(KEYWORDS, new HashSet<String>()));
        mTrackSearchParams.blogURL = searchParams.getString(BLOGURL, null);
        // SortEnum.valueOf throws IllegalArgumentException if the stored name matches no constant;
        // a missing key gives DISTANCE_UP.
        this.sortEnum = SortEnum.valueOf(searchParams.getString(SORT, SortEnum.DISTANCE_UP.name()));

        SharedPreferences sp = getSharedPreferences(SELECTED, MODE_PRIVATE);
        // With nothing stored, the OpenStreetMap tile entry, named by R.string.map_tile_osm,
        // becomes the selected drawer item.
        mDrawerHandler.setSelectedItem(sp.getString(SELECTED_MAP, getString(R.string.map_tile_osm)));
        if (sp.contains(STATE_SELECTED_TRACK)) {
            // The -1 default is never used, because the key was checked with contains first.
            mSelectedTrack = sp.getLong(STATE_SELECTED_TRACK, -1);
        }
        // The longitude and zoom are read on the assumption that savePreferences wrote them
        // together with the latitude; longBitsToDouble undoes doubleToRawLongBits. moveCamera
        // needs map to be set, which is why loadPreferences runs only from onMapReady.
        if (sp.contains(STATE_POS_LAT)) {
            // Move map to the stored camera position.
            LatLng currentPos = new LatLng(Double.longBitsToDouble(sp.getLong(STATE_POS_LAT, 0)),
                    Double.longBitsToDouble(sp.getLong(STATE_POS_LNG, 0)));
            float zoom = sp.getFloat(STATE_POS_ZOOM, 0);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPos, zoom));
        }
        initMapListView(sp.getBoolean(STATE_VIEW_LIST, false));

        // Favourites are loaded here, before any track is added, because addTrack reads
        // isFavourite for each track.
        getATContext().loadFavourites();
    }

    /**
     * Save current app state as preferences to reproduce after re-launch.
     */
    private void savePreferences() {
        // Writes two preference files: the search filter and sort order first, then the view
        // state. Each editor is committed with apply, which writes asynchronously.
        SharedPreferences.Editor se = getSharedPreferences(TRACK_SEARCH_PARAMS, MODE_PRIVATE).edit();

        // A null range limit removes the key, so that on the next launch loadPreferences leaves
        // the default in place.
        if (mTrackSearchParams.distanceMin != null) {
            se.putInt(DISTANCEMIN, mTrackSearchParams.distanceMin);
        } else {
            se.remove(DISTANCEMIN);
        }

        if (mTrackSearchParams.distanceMax != null) {
            se.putInt(DISTANCEMAX, mTrackSearchParams.distanceMax);
        } else {
            se.remove(DISTANCEMAX);
        }

        if (mTrackSearchParams.durationMin != null) {
            se.putInt(DURATIONMIN, mTrackSearchParams.durationMin);
        } else {
            se.remove(DURATIONMIN);
        }

        if (mTrackSearchParams.durationMax != null) {
            se.putInt(DURATIONMAX, mTrackSearchParams.durationMax);
        } else {
            se.remove(DURATIONMAX);
        }

        if (mTrackSearchParams.altitudeMin != null) {
            se.putInt(ALTITUDEMIN, mTrackSearchParams.altitudeMin);
        } else {
            se.remove(ALTITUDEMIN);
        }

        if (mTrackSearchParams.altitudeMax != null) {
            se.putInt(ALTITUDEMAX, mTrackSearchParams.altitudeMax);
        } else {
            se.remove(ALTITUDEMAX);
        }

        se.putBoolean(FAVOURITES_ONLY, mTrackSearchParams.favouritesOnly);
        se.putBoolean(NEW_ONLY, mTrackSearchParams.newOnly);
        se.putBoolean(OWN_ONLY, mTrackSearchParams.ownOnly);
        se.putString(ACTIVITY, mTrackSearchParams.activity);
        se.putString(BLOGURL, mTrackSearchParams.blogURL);
        se.putStringSet(KEYWORDS, mTrackSearchParams.getKeywords());

        se.putString(SORT, sortEnum.name());
        se.apply();

        se = getSharedPreferences(SELECTED, MODE_PRIVATE).edit();

        // Save selected map.
        DrawerItem selectedMap = mDrawerHandler.getSelectedItem();
        // Without a selected drawer item the old SELECTED_MAP value stays in the file.
        if (selectedMap != null) {
            se.putString(SELECTED_MAP, selectedMap.toString());
        }

        // Save selected view.
        se.putBoolean(STATE_VIEW_LIST, viewFlipper.getCurrentView().equals(listView));

        // Save camera position.
        CameraPosition cp = map.getCameraPosition();

        // Raw long bits keep the full double precision that a float preference would lose.
        se.putLong(STATE_POS_LAT, Double.doubleToRawLongBits(cp.target.latitude));
        se.putLong(STATE_POS_LNG, Double.doubleToRawLongBits(cp.target.longitude));
        se.putFloat(STATE_POS_ZOOM, cp.zoom);

        // Save selected track.
        if (mSelectedTrack != null && mTracks.get(mSelectedTrack) != null
                && mTracks.get(mSelectedTrack).isSelected()) {
            se.putLong(STATE_SELECTED_TRACK, mSelectedTrack);
        } else {
            se.remove(STATE_SELECTED_TRACK);
        }

        se.apply();
    }

    /**
     * Sets the enabled state for the back track icon. If disabled the gray icon is shown.
     *
     * @param enabled enabled state for back track icon.
     */
    private void setBackTrackIcon(boolean enabled) {
        // Disabling the button also stops clicks on it, not only its appearance.
        backTrackButton.setEnabled(enabled);
        Drawable icon = backTrackIcon;

        if (!enabled) {
            icon = backTrackIconGray;
        }

        backTrackButton.setImageDrawable(icon);
    }

    /**
     * Sets the enabled state for the forward track icon. If disabled the gray icon is shown.
     *
     * @param enabled enabled state for forward track icon.
     */
    private void setForwardTrackIcon(boolean enabled) {
        forwardTrackButton.setEnabled(enabled);
        Drawable icon = forwardTrackIcon;

        if (!enabled) {
            icon = forwardTrackIconGray;
        }

        forwardTrackButton.setImageDrawable(icon);
    }

    /**
     * Sets the enabled state for the map/list view icon. If disabled the gray icon is shown.
     *
     * @param enabled enabled state for map/list view icon.
     */
    private void setMapListViewIcon(boolean enabled) {
        // The icon shows the view that a tap would switch to. While the map is shown it is the
        // list icon, gray when disabled. While the list is shown it is the map icon, gray when
        // disabled.
        if (mMenu != null) {
            final MenuItem item = mMenu.findItem(R.id.action_view);
            item.setEnabled(enabled);

            Drawable icon = viewFlipper.getCurrentView().equals(mapView) ? viewAsListIcon : viewAsListIconGray;
            if (!viewFlipper.getCurrentView().equals(mapView)) {
                icon = enabled ? viewAsMapIcon : viewAsMapIconGray;
            } else if (!enabled) {
                icon = viewAsListIconGray;
            }
            item.setIcon(icon);
        }
    }

    /**
     * Sets the enabled state for both the back and forward track icons.
     *
     * @param enabled enabled state to be set.
     */
    private void setNavigationButtonsEnabled(boolean enabled) {
        setBackTrackIcon(enabled);
        setForwardTrackIcon(enabled);
    }

    /**
     * Sets the enabled state for the back and forward track icons. If the index is > 0, the back
     * track icon is enabled. If the index is below the index of the last found track, the forward
     * icon is enabled.
     *
     * @param index index of the currently shown track in the list of found tracks.
     */
    private void setNavigationButtonsEnabled(int index) {
        // Example: with 5 found tracks, index 0 gives back disabled and forward enabled, and index
        // 4 gives back enabled and forward disabled. With no found tracks, size - 1 is -1, so
        // index 0 disables both.
        setBackTrackIcon(index > 0);
        setForwardTrackIcon(index < mFoundTracks.size() - 1);
    }

    /**
     * Sets the enabled state for the record track icon. If disabled the gray icon is shown.
     *
     * @param enabled enabled state for record track icon.
     */
    private void setRecordIcon(boolean enabled) {
        if (mMenu != null) {
            final MenuItem item = mMenu.findItem(R.id.action_record);
            // The item is looked up by id and skipped when the menu lacks it.
            if (item != null) {
                item.setEnabled(enabled);
                Drawable icon = recordIcon;
                if (!enabled) {
                    icon = recordIconGray;
                }
                item.setIcon(icon);
            }
        }
    }

    /**
     * Sets the enabled state for the search track icon. If disabled the gray icon is shown.
     *
     * @param enabled enabled state for search track icon.
     */
    private void setSearchIcon(boolean enabled) {
        if (mMenu != null) {
            final MenuItem item = mMenu.findItem(R.id.action_search);
            if (item != null) {
                item.setEnabled(enabled);
                Drawable icon = searchIcon;

                // Set different color if a search filter is active.
                if (enabled) {
                    // Yellow means the filter narrows the result. For example, 12 found out of 40
                    // tracks in the DB gives yellow, and 40 of 40 gives the plain icon.
                    if (getATContext().getTrackDb() != null && mFoundTracks.size() != getATContext().getTrackDb().getTracks().size()) {
                        icon = searchIconYellow;
                    }
                } else {
                    icon = searchIconGray;
                }
                item.setIcon(icon);
            }
        }
    }

    /**
     * Set the sort icon in the menu. Enabled only if the view is shown as list.
     *
     * @param enabled true -> if the view is shown as list. false -> gray icon.
     */
    private void setSortIcon(boolean enabled) {
        if (mMenu != null) {
            final MenuItem item = mMenu.findItem(R.id.action_sort);

            // The non-short-circuit & on two booleans gives the same result as &&. The item is
            // enabled only when the list is shown and enabled is true.
            boolean enable = viewFlipper.getCurrentView().equals(listView) & enabled;
            item.setEnabled(enable);
            // Visibility depends only on the current view, so on the map the sort item is hidden
            // whatever the enabled argument is.
            item.setVisible(viewFlipper.getCurrentView().equals(listView));

            Drawable icon = enable ? sortIcon : sortIconGray;
            item.setIcon(icon);
        }
    }

    /**
     * Initialize the map and subscribe listener.
     */
    private void setUpMap() {
        // After asking through Permission.requestLocationPermission, the my-location layer is
        // switched on only if fine location is granted at this moment. A later grant is handled in
        // onRequestPermissionsResult.
        Permission.requestLocationPermission(this);
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // Created before the camera listener is registered, because onCameraIdle calls loadPois on
        // it.
        poiMarkerManager = new PoiMarkerManager(this, map);

        map.setOnMapClickListener(this);
        map.setOnCameraIdleListener(this);
        map.setOnMapLongClickListener(this);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        // One listener object serves as info window adapter and as marker and info window click
        // handler, for both the map and the cluster manager.
        MainActivityMarkerListener markerListener = new MainActivityMarkerListener();

        map.setOnMyLocationButtonClickListener(new MyLocationButtonClickListener());

        // Route calculation
        mRouteCalculator = new RouteCalculator(map, this);

        // Marker handling
        mClusterMgr = new TrackMgrClusterManager(this, map);

        // The map's own marker events go to markerListener, whose onMarkerClick passes non-POI
        // markers on to mClusterMgr.
        map.setInfoWindowAdapter(markerListener);
        map.setOnInfoWindowClickListener(markerListener);
        map.setOnMarkerClickListener(markerListener);

        // The renderer needs the cluster manager, and both have to be ready before addTrack runs,
        // because addTrack skips tracks while either is null.
        mTrackMgrClusterRenderer = new TrackMgrClusterRenderer(this, map, mClusterMgr);
        mClusterMgr.setRenderer(mTrackMgrClusterRenderer);
        mClusterMgr.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm());
        mClusterMgr.setOnClusterItemInfoWindowClickListener(markerListener);
        mClusterMgr.setOnClusterItemClickListener(markerListener);
    }

    /**
     * Request the map from the {@link MapFragment} if it is not yet initialized (checks for
     * null).
     */
    private void setUpMapIfNeeded() {
        // Called from onCreate and onResume. The null check below keeps a map that is already set
        // from being requested again, and onMapReady ignores any later callback.
        AndroidUtils.checkPlayServices(this);

        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            // Only enable the map if the GMaps App is installed. We obviously cannot show maps if there is no maps app installed.
            if (!AndroidUtils.isGoogleMapsInstalled(this)) {
                // Without the Maps app installed, the map is not requested. Both dialog buttons
                // finish the activity, and the positive one first opens the store entry for the
                // Maps app.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.install_maps_info);
                builder.setPositiveButton(R.string.install_maps_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent installMapsApp = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.google.android.apps.maps"));
                        startActivity(installMapsApp);
                        MainActivity.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MainActivity.this.finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }

            // Obtain the map asynchronously from the MapFragment.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // The map arrives later in onMapReady. Until then map and all the map-based helpers
            // are null.
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Search for the last known position of the user. Sorts the found tracks by distance to this
     * position, deselects the current track and updates navigation buttons if successful.
     */
    private void showLocation() {
        // Without fine location permission the method does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The GPS fix is tried first and the network provider only when GPS has none.
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location != null) {
                // The found tracks are sorted by distance from the user, so the forward button
                // then steps outward from the nearest track. The selection is cleared and
                // navigation restarts at index 0.
                sortFoundTracks(new LatLng(location.getLatitude(), location.getLongitude()));
                if (mSelectedTrack != null) {
                    TrackMgr tmc = mTracks.get(mSelectedTrack);
                    if (tmc != null) {
                        tmc.deselect();
                    }
                }
                mSelectedTrack = null;
                setNavigationButtonsEnabled(0);
            } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, R.string.location_error_no_gps_signal, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.location_error_activate_gps, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Display track for given id. Deselects the previously selected track.
     *
     * @param trackId id of new track to display.
     */
    private void showTrack(Long trackId) {
        // The old track is deselected before the id is replaced. Loading then runs asynchronously,
        // and trackLoaded draws the track and hides the progress bar.
        if (mSelectedTrack != null) {
            TrackMgrClustered tmc = mTracks.get(mSelectedTrack);
            if (tmc != null) {
                tmc.deselect();
            }
        }
        mSelectedTrack = trackId;
        mFocusOnTrack = true;

        // The progress stays visible until trackLoaded hides it.
        setProgressVisible(true);
        // Make sure the track is loaded.
        new TrackLoaderTask(MainActivity.this, MainActivity.this).execute(getATContext().getTrackDb().getTrack(mSelectedTrack));

        adjustFavouriteIcon();
    }

    /**
     * Sort the currently found tracks according to the given position. A track with minimum
     * distance from this position will be the first in the list.
     *
     * @param position position to calculate distances from.
     */
    private void sortFoundTracks(LatLng position) {
        // Sorts by distance from the given position through DistanceToTargetComparator, then
        // resets the buttons to the start of the list.
        Collections.sort(mFoundTracks, new DistanceToTargetComparator(position));
        setNavigationButtonsEnabled(0);
    }

    /**
     * Go back to the previous track in list of found tracks.
     *
     * @param view OnClick-source for back button.
     */
    public void backTrack(View view) {
        // Steps to the previous found track. With no selection, i stays 0 and the first found
        // track is shown. Example: selection at index 3 shows index 2. If the selected track is
        // not in mFoundTracks, indexOf gives -1, so i is -2, nothing is shown, and the buttons are
        // set for index -2: back disabled, forward enabled when tracks exist.
        int i = 0;
        TrackMgrClustered tmc;
        if (mSelectedTrack != null) {
            tmc = mTracks.get(mSelectedTrack);
            i = mFoundTracks.indexOf(tmc) - 1;
        }
        if (i >= 0) {
            tmc = mFoundTracks.get(i);
            showTrack(tmc.getTrackId());
        }
        setNavigationButtonsEnabled(i);
    }

    /**
     * Skip track in list of found tracks.
     *
     * @param view OnClick-source for forward button.
     */
    public void forwardTrack(View view) {
        // Steps to the next found track. With no selection, or a selection outside mFoundTracks
        // (indexOf -1, plus 1), i is 0 and the first found track is shown. Example: with 4 found
        // tracks and the selection at index 3, i is 4, nothing is shown and forward is disabled.
        int i = 0;
        TrackMgrClustered tmc;
        if (mSelectedTrack != null) {
            tmc = mTracks.get(mSelectedTrack);
            i = mFoundTracks.indexOf(tmc) + 1;
        }
        if (i < mFoundTracks.size()) {
            tmc = mFoundTracks.get(i);
            showTrack(tmc.getTrackId());
        }
        setNavigationButtonsEnabled(i);
    }

    @Override
    public ContextWrapper getContextWrapper() {
        // The activity itself is returned as the ContextWrapper that DrawerActivity asks for.
        return this;
    }

    @Override
    public DrawerItem getDrawerItem(int pos) {
        // Positions follow the order in which onCreate filled the drawer list.
        return (DrawerItem) mDrawerList.getItemAtPosition(pos);
    }

    @Override
    public GoogleMap getMap() {
        return map;
    }

    /**
     * The current center of the map view.
     *
     * @return current center.
     */
    public LatLng getMapCenter() {
        // Needs map to be set, so it is only meaningful after onMapReady.
        CameraPosition cp = map.getCameraPosition();
        return cp.target;
    }

    /**
     * Getter for the menu object. The menu will be stored in onCreateOptionsMenu so it can be
     * modified later.
     *
     * @return current menu object.
     */
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void mapsCleaned() {
        // Callback from the cache cleaning of map tiles.
        Toast.makeText(getApplicationContext(), R.string.cache_info_map_reloaded, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            if (requestCode == DETAIL_INTENT) {
                // DetailActivity can hand back a different map choice, which is applied to the
                // drawer.
                if (data.hasExtra(SELECTED_MAP)) {
                    mDrawerHandler.setSelectedItem(data.getStringExtra(SELECTED_MAP));
                }
                // A deleted own track is removed from the list adapter, its markers, mTracks and
                // the selection, and then the clusters are rebuilt. The mSelectedTrack == id check
                // unboxes the Long, so the ids are compared by value.
                if (data.hasExtra(DETAIL_RESULT_DELETE_OWN_TRACK)) {
                    long id = data.getLongExtra(DETAIL_RESULT_DELETE_OWN_TRACK, 0);
                    TrackMgrClustered toBeRemoved = mTracks.get(id);
                    if (toBeRemoved != null) {
                        searchResultAdapter.removeTrack(toBeRemoved.getTrack());
                        toBeRemoved.remove();
                        mTracks.remove(id);
                        if (mSelectedTrack != null && mSelectedTrack == id) {
                            mSelectedTrack = null;
                        }
                        mClusterMgr.cluster();
                    }
                }
                if (data.hasExtra(DETAIL_RESULT_ADD_OWN_TRACK)) {
                    // A new own track is fetched from the DB. It is placed on the map and focused
                    // only when the map exists, and added to the list when the adapter exists.
                    long id = data.getLongExtra(DETAIL_RESULT_ADD_OWN_TRACK, 0);
                    Track toBeAdded = getATContext().getTrackDb().getTrack(id);
                    if (map != null) {
                        addTrack(toBeAdded);
                        showTrack(id);
                    }
                    if (searchResultAdapter != null) {
                        searchResultAdapter.addTrack(toBeAdded);
                    }
                }
                // The list is refreshed only when it is the visible view.
                if (viewFlipper.getCurrentView().equals(listView) && searchResultAdapter != null) {
                    searchResultAdapter.notifyDataSetChanged();
                }
                // After the detail screen, the selected track's marker and drawn line are
                // refreshed, for example after its favourite flag changed there, and so is the
                // favourite icon.
                if (mSelectedTrack != null && map != null) {
                    TrackMgrClustered tmc = mTracks.get(mSelectedTrack);
                    if (tmc != null) {
                        tmc.adjustMarker();
                        tmc.drawTrack();
                    }
                    adjustFavouriteIcon();
                }
            } else if (requestCode == SETTINGS_INTENT) {
                // The final true argument of loadTrackDb is also passed by the retry dialog and
                // tracksCleaned; onMapReady passes false.
                if (data.getBooleanExtra(SETTING_INTENT_RELOAD_TRACK_DB, false)) {
                    TrackDbLoaderTasks.loadTrackDb(this, this, true);
                }

                if (data.getBooleanExtra(SETTING_INTENT_REFRESH_POIS, false)) {
                    poiMarkerManager.reloadPois();
                }

                // bsgManager is set in onMapReady, which has run by the time settings can return
                // here.
                bsgManager.settingsChanged();
            } else if (requestCode == SEARCH_INTENT) {
                // A null parameter object leaves the current search unchanged. Otherwise the
                // search runs with showFoundTrack true, so the first hit gets focus.
                TrackSearchParameter params =
                        (TrackSearchParameter) data.getSerializableExtra(SEARCH_INTENT_PARAMS);

                if (params != null) {
                    search(params, true);
                }
            }
        }
    }

    @Override
    public void onCacheDialogOK(List<CacheType> types) {
        final ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (!connected) {
            Toast.makeText(MainActivity.this, R.string.cache_error_nonetwork,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        for (CacheType t : types) {
            switch (t) {
                // The blog is not cleaned here. The flag is only handed to the next DetailActivity
                // launch.
                case BLOG:
                    mCleanBlog = true;
                    break;
                case IMAGES:
                    ImageFetcher fetcher = ThumbnailImageCache.getImageFetcher(this);
                    fetcher.clearCache();
                    break;
                case MAP:
                    // Clean/reload all map tiles.
                    Collection<TileProviderRegistryItem> item = TileProviderRegistry.getRegistry().getTileProviders();

                    // Starts one CleanMapCache task for each registered tile provider that has a
                    // non-null map id.
                    for (TileProviderRegistryItem i : item) {
                        if (i.getMapId() != null) {
                            new CleanMapCache(this, this).execute();
                        }
                    }

                    break;
                case POI:
                    new CleanPoiCacheTask(this, this, poiMarkerManager).execute();

                    break;
                case TOUR:
                    // Search is grayed out while the track cache is cleared. tracksCleaned later
                    // reloads the DB, and trackDbLoaded enables search again.
                    setSearchIcon(false);
                    new CleanTrackCache(this, this).execute();
                    break;
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // Every camera stop, including one caused by the user panning, ends the focus on a loading
        // track. The clusters are then recomputed and POIs loaded for the new camera position.
        CameraPosition cp = map.getCameraPosition();
        mFocusOnTrack = false;

        mClusterMgr.onCameraChange(cp);

        poiMarkerManager.loadPois(cp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        // Binding must come before any bound view or drawable is used below.
        ButterKnife.bind(this);

        // Initialize tile provider.
        TileProviderRegistry.init(this);

        // Drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Drawer order: the download entry, then one entry per tile provider, then the fixed
        // entries. getDrawerItem and the handler depend on this order.
        List<DrawerItem> items = new ArrayList<>();
        // Download map option.
        items.add(new DownloadMapDrawerItem(this));

        // Add static tile providers.
        items.addAll(TileProviderRegistry.getRegistry().getTileProviders());

        items.add(new CacheManagementDrawerItem(this));
        items.add(new BackupDrawerItem(this, progressBar));
        items.add(new SettingsDrawerItem(this));
        items.add(new HelpDrawerItem(this));
        items.add(new FeedbackDrawerItem(this));
        items.add(new ChangeLogDrawerItem(this));
        items.add(new ImpressumDrawerItem(this));

        DrawerAdapter adapter = new DrawerAdapter(this, items);
        mDrawerList.setAdapter(adapter);
        mDrawerHandler = new DrawerItemHandler(this, mDrawerList, mDrawerLayout, adapter);
        mDrawerList.setOnItemClickListener(mDrawerHandler);

        // Get image fetcher for track thumbnails.
        imageFetcher = ThumbnailImageCache.getImageFetcher(this);

        // The map is only requested here. Preferences, tracks and map listeners follow once
        // onMapReady runs.
        setUpMapIfNeeded();

        copyright.setText(Html.fromHtml(getString(R.string.openstreetmap_copyright)));
        copyright.setClickable(true);
        copyright.setMovementMethod(LinkMovementMethod.getInstance());

        checkShowVersionInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that the icon setters can change items later.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);

        // Track-related items are enabled only when the DB is already loaded. Otherwise
        // trackDbLoaded enables them.
        boolean enable = getATContext().getTrackDb() != null;

        // Menu items for tracks only enabled if db is correctly initialized.
        setSearchIcon(enable);
        setRecordIcon(enable);

        adjustFavouriteIcon();
        setSortIcon(enable);

        setMapListViewIcon(enable);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys always return true, so they don't change the volume while this screen
        // has focus, even before the map exists.
        switch (keyCode) {
            // Zooms in/out when hardware buttons of device are pressed.
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys are consumed for zooming, so they do not change the volume while
                // this activity has focus, also while the map is not ready yet.
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.zoomIn());
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.zoomOut());
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The menu key opens or closes the drawer on the start side.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMapClick(LatLng position) {
        // While a route is being built, each tap adds a point. Otherwise a tap on the empty map
        // clears the selection and the focus flag.
        if (mRouteCalculator.isRouteCalculatorActive()) {
            mRouteCalculator.add(position);
        } else {
            mFocusOnTrack = false;

            if (mSelectedTrack != null && mTracks.get(mSelectedTrack) != null) {
                mTracks.get(mSelectedTrack).deselect();
            }
            mSelectedTrack = null;

            adjustFavouriteIcon();
        }
    }

    @Override
    public void onMapLongClick(LatLng position) {
        // Add vibration feedback to indicate long click.
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            v.vibrate(150);
        }

        // A long press starts route calculation at the pressed point, or ends a running one there.
        if (mRouteCalculator.isRouteCalculatorActive()) {
            mRouteCalculator.stopCalc(position);
        } else {
            // Start route calculation.
            mRouteCalculator.startCalc(position);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once, even if getMapAsync was called again from onResume before the first callback.
        // setUpMap has to come before loadPreferences and before tracks are added.
        if (map == null) {
            map = googleMap;

            // Fragment is ready to display. Setup map.
            setUpMap();

            // Restore stored search parameters and view state.
            loadPreferences();

            // The adapter is built after loadPreferences so that it gets the restored sort order.
            searchResultAdapter = new SearchResultAdapter(this, sortEnum);
            list.setAdapter(searchResultAdapter);
            list.setEmptyView(emptyListView);

            // Show progress until the track DB is loaded.
            setProgressVisible(true);
            setNavigationButtonsEnabled(false);

            // Intent extras are applied after loadPreferences, so a map or track named by the
            // launching intent overrides the stored one.
            if (getIntent().hasExtra(SELECTED_MAP)) {
                String selectedMap = getIntent().getStringExtra(SELECTED_MAP);
                mDrawerHandler.setSelectedItem(selectedMap);
            }

            if (getIntent().hasExtra(STATE_SELECTED_TRACK)) {
                // The Long.MIN_VALUE default is never used, because hasExtra was checked first.
                mSelectedTrack = getIntent().getLongExtra(STATE_SELECTED_TRACK, Long.MIN_VALUE);
                mFocusOnTrack = true;
            }

            // Without a loaded DB, the async loader calls trackAddedToTrackDb for each track and
            // then trackDbLoaded. Otherwise the same callbacks are replayed here synchronously.
            if (getATContext().getTrackDb() == null) {
                TrackDbLoaderTasks.loadTrackDb(this, this, false);
            } else {
                for (Track track : getATContext().getTrackDb().getTracks()) {
                    trackAddedToTrackDb(track);
                }

                trackDbLoaded(getATContext().getTrackDb());
            }

            bsgManager = new BsgManager(this, map);
            mInitializedSuccessully = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.action_search) {

            Intent i = new Intent(this, SearchActivity.class);
            // The current filter is passed on so that SearchActivity starts from it; the result
            // comes back under SEARCH_INTENT.
            i.putExtra(SEARCH_INTENT_PARAMS, mTrackSearchParams);
            startActivityForResult(i, SEARCH_INTENT);
            return true;
        } else if (id == R.id.action_favourite) {
            // Toggling flips the flag on the track and stores it in the context. The cluster cache
            // is then cleared so that rendered clusters pick up the changed favourite state.
            if (mSelectedTrack != null) {
                Track track = getATContext().getTrackDb().getTrack(mSelectedTrack);
                track.setFavourite(!track.isFavourite());
                getATContext().setFavourite(track.getTrackId(), track.isFavourite());

                // Cause clusters to reload to reflect changes in favourites.
                mClusterMgr.clearClusterCache();
                mTracks.get(mSelectedTrack).adjustMarker();

                adjustFavouriteIcon();
            }
            return true;
        } else if (id == R.id.action_sort) {
            // The chosen display text is mapped back to a SortEnum, and the adapter is sorted
            // again.
            final CharSequence[] displayValues = SortEnum.getDisplayValues(this.getApplicationContext());

            AlertDialog sortDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.sort_title)
                    .setItems(displayValues, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int item) {
                            MainActivity.this.sortEnum = SortEnum.valueOf(MainActivity.this.getApplicationContext(), displayValues[item]);
                            MainActivity.this.searchResultAdapter.sort(MainActivity.this.sortEnum);
                        }
                    }).create();
            sortDialog.show();
            return true;
        } else if (id == R.id.action_record) {
            // Recording needs fine location permission; without it, only the denial message is
            // shown. mCleanBlog is handed on and reset, as in startDetail.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(this, DetailActivity.class);
                i.putExtra(DETAIL_INTENT_FROM_MAIN, true);
                i.putExtra(DETAIL_INTENT_RECORD_TRACK, true);
                i.putExtra(DETAIL_INTENT_CLEAN_BLOG, mCleanBlog);
                DrawerItem selectedMap = mDrawerHandler.getSelectedItem();
                if (selectedMap != null) {
                    i.putExtra(SELECTED_MAP, selectedMap.toString());
                }
                mCleanBlog = false;
                startActivityForResult(i, DETAIL_INTENT);
            } else {
                Permission.showLocationPermissionDenied(this);
            }
        } else if (id == R.id.action_view) {
            // The adapter is sorted again before the flipper moves to its next child. Favourite,
            // sort and view icons are then updated for the new view.
            searchResultAdapter.sort();
            viewFlipper.showNext();
            adjustFavouriteIcon();
            setSortIcon(true);
            setMapListViewIcon(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST:

                // An empty grantResults array, as from a cancelled request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocation();

                } else {
                    Permission.showLocationPermissionDenied(this);
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Map choice and camera are restored only when the map already exists. Otherwise
        // onMapReady applies the values from preferences. The selected track and the current view
        // are restored in either case.
        if (map != null) {
            if (savedInstanceState.containsKey(SELECTED_MAP)) {
                mDrawerHandler.setSelectedItem(savedInstanceState.getString(SELECTED_MAP));
            } else {
                mDrawerHandler.setSelectedItem(getString(R.string.map_tile_osm));
            }

            if (savedInstanceState.containsKey(STATE_POS_LAT)) {
                LatLng currentPos = new LatLng(savedInstanceState.getDouble(STATE_POS_LAT),
                        savedInstanceState.getDouble(STATE_POS_LNG));
                float zoom = savedInstanceState.getFloat(STATE_POS_ZOOM);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPos, zoom));
            }
        }
        if (savedInstanceState.containsKey(STATE_SELECTED_TRACK)) {
            mSelectedTrack = savedInstanceState.getLong(STATE_SELECTED_TRACK);
        }
        initMapListView(savedInstanceState.getBoolean(STATE_VIEW_LIST, false));

        // Always call the superclass so it can restore the view hierarchy.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also requests the map if onCreate could not get it yet.
        setUpMapIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Store currently selected map.
        DrawerItem selectedMap = mDrawerHandler.getSelectedItem();
        if (selectedMap != null) {
            outState.putString(SELECTED_MAP, selectedMap.toString());
        }

        // Store currently selected track.
        if (mSelectedTrack != null) {
            outState.putLong(STATE_SELECTED_TRACK, mSelectedTrack);
        }

        // Store camera position.
        if (map != null) {
            CameraPosition cp = map.getCameraPosition();

            outState.putDouble(STATE_POS_LAT, cp.target.latitude);
            outState.putDouble(STATE_POS_LNG, cp.target.longitude);
            outState.putFloat(STATE_POS_ZOOM, cp.zoom);
            outState.putBoolean(STATE_VIEW_LIST, viewFlipper.getCurrentView().equals(listView));
        }

        // Always call the superclass so it can save the view hierarchy state.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Preferences are saved only after onMapReady has run once, since savePreferences reads
        // the map camera.
        if (mInitializedSuccessully) {
            savePreferences();
        }
    }

    @Override
    public void poisCleaned() {
        // Callback from CleanPoiCacheTask.
        Toast.makeText(getApplicationContext(), R.string.cache_info_pois_reloaded, Toast.LENGTH_SHORT).show();
    }

    /**
     * Search for tracks, given some search parameters. Updates found tracks list and adjusts the
     * view.
     *
     * @param searchParams   the parameters to search.
     * @param showFoundTrack if set true, focuses on new track.
     */
    public void search(TrackSearchParameter searchParams, boolean showFoundTrack) {
        // Each DB track's marker is shown or hidden depending on whether db.search returned it.
        // mFoundTracks is rebuilt in DB order and then sorted by distance from the map centre. The
        // code takes every DB track to have a manager in mTracks, as addTrack puts one there.
        mTrackSearchParams = searchParams;

        TrackDb db = getATContext().getTrackDb();
        List<Track> tracks = db.search(searchParams);
        mFoundTracks = new ArrayList<>();
        for (Track track : db.getTracks()) {
            TrackMgrClustered tmc = mTracks.get(track.getTrackId());
            if (tracks.contains(track)) {
                mFoundTracks.add(tmc);
                tmc.setMarkerVisible(true);
            } else {
                tmc.setMarkerVisible(false);
            }
        }

        sortFoundTracks(map.getCameraPosition().target);

        searchResultAdapter.setTracks(tracks);

        // Example: 12 found tracks out of 40 in the DB gives a toast built from the counts 12 and
        // 40.
        Toast.makeText(this,
                getString(R.string.search_info_tracks_found, mFoundTracks.size(), getATContext().getTrackDb().getTracks().size()),
                Toast.LENGTH_SHORT).show();

        // && binds tighter than ||, so the first track is shown when tracks were found and
        // showFoundTrack is set, or when exactly one was found. Example: 1 hit with showFoundTrack
        // false is still shown; 3 hits with false are not.
        if (mFoundTracks.size() > 0 && showFoundTrack || mFoundTracks.size() == 1) {
            TrackMgrClustered tmc = mFoundTracks.get(0);

            // With a blog URL filter, the keywords are replaced by the first hit's keywords.
            if (mTrackSearchParams.blogURL != null) {
                Track track = tmc.getTrack();
                mTrackSearchParams.setKeywords(new HashSet<>(track.getKeywords()));
            }

            showTrack(tmc.getTrackId());
        }

        setSearchIcon(true);

        // Clustering is redone after the visibility changes.
        mClusterMgr.cluster();
    }

    /**
     * Shows or hides the loading progress bar.
     *
     * @param visible true if visible, else false.
     */
    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the layout space of both bars, so hiding them does not shift other
        // views.
        if (visible) {
            progressList.setVisibility(View.VISIBLE);
            progressMap.setVisibility(View.VISIBLE);
        } else {
            progressList.setVisibility(View.INVISIBLE);
            progressMap.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Zooms and centers the map onto the area of the Alb.
     *
     * @param view OnClick source.
     */
    public void showAlb(View view) {
        // Animates to the fixed bounds given by the two corner points, with no padding.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(47.972456, 8.655853),
                new LatLng(48.843932, 10.398560)), 0));
    }

    /**
     * Starts the detail activity for the provided track.
     *
     * @param track track to show detail information for.
     */
    public void startDetail(Track track) {
        // The result returns to onActivityResult under DETAIL_INTENT.
        Intent i = new Intent(this, DetailActivity.class);
        i.putExtra(DETAIL_INTENT_FROM_MAIN, true);
        i.putExtra(DETAIL_INTENT_TRACKID, track.getTrackId());
        i.putExtra(DETAIL_INTENT_CLEAN_BLOG, mCleanBlog);
        DrawerItem selectedMap = mDrawerHandler.getSelectedItem();
        if (selectedMap != null) {
            i.putExtra(SELECTED_MAP, selectedMap.toString());
        }
        // The blog-clean request is consumed by this single launch.
        mCleanBlog = false;
        startActivityForResult(i, DETAIL_INTENT);

    }

    @Override
    public void tileProviderChanged(boolean copyrightVisibility) {
        if (copyright != null) {
            copyright.setVisibility(copyrightVisibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void trackAddedToTrackDb(Track track) {
        // If the added track is the selected one, for example restored from preferences, its
        // points are loaded right away so that it gets drawn.
        addTrack(track);
        if (track.getTrackId().equals(mSelectedTrack)) {
            new TrackLoaderTask(MainActivity.this, MainActivity.this).execute(track);
        }
    }

    @Override
    public void trackDbLoaded(TrackDb db) {
        // Not working if activity already finished.
        if (isFinishing()) {
            return;
        }

        // An empty DB opens a dialog: retry reloads with true, and exit finishes the activity.
        if (db.getTracks().size() == 0) {
            // No track was added to the db. The main use of the app won't work.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.trackdb_error_trackdb_not_loaded_question)
                    .setPositiveButton(R.string.button_label_retry,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    TrackDbLoaderTasks.loadTrackDb(MainActivity.this, MainActivity.this, true);
                                }
                            })
                    .setNegativeButton(R.string.button_label_exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MainActivity.this.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Managers whose id is no longer in the DB are removed from the map. Their ids are
            // collected first and deleted afterwards, because deleting during the index loop would
            // shift the indexes still to be visited.
            HashSet<Long> toBeRemoved = new HashSet<>();
            for (int i = 0; i < mTracks.size(); ++i) {
                if (db.getTrack(mTracks.keyAt(i)) == null) {
                    TrackMgrClustered tmc = mTracks.valueAt(i);
                    toBeRemoved.add(mTracks.keyAt(i));
                    tmc.remove();
                }
            }
            for (Long id : toBeRemoved) {
                mTracks.remove(id);
            }
            if (mSelectedTrack != null) {
                setSortIcon(true);
            }

            adjustFavouriteIcon();
            // Re-runs the current filter without focusing a hit, then enables the track-related
            // icons and hides the progress.
            search(mTrackSearchParams, false);
            setSearchIcon(true);
            setRecordIcon(true);
            setSortIcon(true);
            setMapListViewIcon(true);
            setProgressVisible(false);
        }
    }

    @Override
    public void trackLoaded(Track track) {
        // A null track only hides the progress. Otherwise the track is drawn, and the camera moves
        // to it if focus was requested and not cleared by camera movement since.
        if (track != null) {
            TrackMgrClustered tmc = mTracks.get(track.getTrackId());

            tmc.drawTrack();

            if (mFocusOnTrack) {
                tmc.moveToTrack(true);
            }
        }

        setProgressVisible(false);
    }

    @Override
    public void tracksCleaned() {
        // The DB is reloaded with true after the track cache is cleared, and navigation stays
        // disabled until trackDbLoaded.
        setProgressVisible(true);
        setNavigationButtonsEnabled(false);
        TrackDbLoaderTasks.loadTrackDb(this, this, true);
    }

    /**
     * Custom listener for marker events. Provides functions to show markers and info windows.
     */
    private class MainActivityMarkerListener implements GoogleMap.InfoWindowAdapter,
            GoogleMap.OnMarkerClickListener,
            GoogleMap.OnInfoWindowClickListener,
            ClusterManager.OnClusterItemClickListener<TrackMgrClustered>,
            ClusterManager.OnClusterItemInfoWindowClickListener<TrackMgrClustered> {

        /**
         * Returning null lets the map show its default content. Custom content is built only when
         * a track is selected and the marker has a title. A waypoint of the selected track with a
         * link shows its image, loaded through imageFetcher. A waypoint without a link gets the
         * default. Any other marker gets a title and snippet layout.
         */
        @Override
        @SuppressLint("InflateParams")
        public View getInfoContents(Marker marker) {
            if (mSelectedTrack == null || marker.getTitle() == null) {
                return null;
            }
            View v;
            TrackMgrClustered tmc = mTracks.get(mSelectedTrack);
            Wpt wpt = tmc.getWpt(marker);
            if (wpt != null) {
                if (wpt.link == null) {
                    return null;
                }
                v = getLayoutInflater().inflate(R.layout.marker_waypoint, null);

                // Get image file of the waypoint.
                ImageView markerImage = (ImageView) v.findViewById(R.id.markerimage);
                File imageFile = tmc.getTrack().getImageFile(AppDirectoryHandler.getTrackDir(getApplicationContext()), wpt);
                imageFetcher.loadImage(imageFile, markerImage, marker);
            } else {
                // Getting the marker view
                v = getLayoutInflater().inflate(R.layout.marker, null);
                TextView markerSnippet = (TextView) v.findViewById(R.id.markersnippet);
                markerSnippet.setText(marker.getSnippet());
            }
            TextView markerTitle = (TextView) v.findViewById(R.id.markertitle);
            markerTitle.setText(marker.getTitle());

            // Returning the view containing InfoWindow contents
            return v;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and puts getInfoContents inside
            // it.
            return null;
        }

        @Override
        public boolean onClusterItemClick(TrackMgrClustered tmc) {
            // In route mode the item's position becomes a route point. Otherwise found tracks are
            // sorted from the clicked track's origin, so that navigation starts there, and the
            // track is shown. Returning true marks the click as handled.
            if (mRouteCalculator.isRouteCalculatorActive()) {
                mRouteCalculator.add(tmc.getPosition());
            } else {
                Track track = tmc.getTrack();
                TrackPoint trackPoint = track.getOrigin();
                sortFoundTracks(new LatLng(trackPoint.latitude, trackPoint.longitude));
                showTrack(tmc.getTrack().getTrackId());
            }
            return true;
        }

        @Override
        public void onClusterItemInfoWindowClick(TrackMgrClustered tmc) {
            Track track = tmc.getTrack();
            // An unloaded track is only loaded here, and the user has to tap again to open the
            // details.
            if (track.isTrackLoaded()) {
                startDetail(track);
            } else {
                new TrackLoaderTask(MainActivity.this, MainActivity.this).execute(track);
            }
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Without a selected track, the click does nothing. A waypoint with a link opens the
            // image viewer, a waypoint without one does nothing, and any other marker goes to
            // mClusterMgr.
            if (mSelectedTrack != null) {
                Wpt wpt = mTracks.get(mSelectedTrack).getWpt(marker);
                if (wpt != null) {
                    if (wpt.link != null) {
                        // Start detailed image view.
                        Intent i = new Intent(MainActivity.this, ImageDetailActivity.class);
                        i.putExtra(IMAGE_INTENT_IMAGE_NAME, wpt.link);
                        i.putExtra(IMAGE_INTENT_TRACKID, mSelectedTrack);
                        startActivityForResult(i, IMAGE_DETAIL_INTENT);
                    }
                } else {
                    mClusterMgr.onInfoWindowClick(marker);
                }
            }
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Order of checks: route mode first, then POI markers, and only then the cluster
            // manager.
            if (mRouteCalculator.isRouteCalculatorActive()) {
                mRouteCalculator.add(marker.getPosition());
                return true;
            }

            if (poiMarkerManager.isPoi(marker)) {
                poiMarkerManager.showInfoWindow(marker);
                return true;
            }

            return mClusterMgr.onMarkerClick(marker);
        }
    }

    private class MyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {

        @Override
        public boolean onMyLocationButtonClick() {
            // The user's location is shown only when permission is granted. Returning false lets
            // the map also perform its default move to the user's location.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                showLocation();
            }
            return false;
        }
    }
}
