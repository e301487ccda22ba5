/*
 * Holds the app-wide names shared by implementing this interface: track database file names and
 * download URLs, activity request codes, intent extra keys, preference keys, saved-state keys and
 * route-alert setting keys.
 */
package de.galbetra.app;

/**
 * GalbetraActivity implements this interface, so its subclasses use these names unqualified.
 */
public interface Constants {

    public final static String TRACKDB_FILE_NAME = "trackdb.xml";
    public final static String ALB_OST_TRACKDB_FILE_NAME = "trackdb-alb-ost.xml";

    /**
     * The download name comes from the file name by swapping .xml for .zip, so trackdb.xml becomes
     * trackdb.zip, and renaming the file also changes the URL.
     */
    public final static String TRACK_DB_URL = "http://www.trails.example/app/" + TRACKDB_FILE_NAME.replace(".xml", ".zip");
    public final static String ALB_OST_TRACK_DB_URL = "http://www.trails.example/wp-content/uploads/gpx/buch-alb-ost/" + ALB_OST_TRACKDB_FILE_NAME.replace(".xml", ".zip");
    public final static String ALB_OST_PASSWORD = "<ALB_OST_PASSWORD>";

    /**
     * Request codes tell results apart in onActivityResult, so each must differ from the others
     * used by the same activity; 43 is taken by TRACKING_NOTIFICATION_ID, which is a notification
     * id, not a request code.
     */
    public final static int REQUEST_CODE_DETAIL = 42;
    public final static int REQUEST_CODE_GPS_SETTING = 44;

    public final static int REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY = 45;
    public final static boolean FEATURE_STATISTIC_TAB = true;
    public final static int REQUEST_CODE_IMAGE_DETAIL = 47;
    public final static int REQUEST_CODE_SETTINGS = 48;

    public final static int REQUEST_CODE_SEARCH = 49;

    public final static String DETAIL_INTENT_RECORD_TRACK = "RECORD_TRACK";
    public final static String DETAIL_INTENT_IMPORT_TRACK = "DETAIL_INTENT_IMPORT_TRACK";

    /**
     * Same key string as IMAGE_INTENT_TRACKID, so both constants read and write the same extra.
     */
    public final static String DETAIL_INTENT_TRACKID = "TRACKID";

    public final static String DETAIL_RESULT_DELETE_OWN_TRACK = "DELETE_OWN_TRACK";
    public final static String DETAIL_RESULT_ADD_OWN_TRACK = "ADD_OWN_TRACK";

    public final static String DETAIL_INTENT_FROM_MAIN = "STARTED_FROM_MAIN";
    public final static String DETAIL_INTENT_CLEAN_BLOG = "CLEAN_BLOG";
    public final static String SEARCH_INTENT_PARAMS = "SEARCH_INTENT_PARAMS";
    public final static String SETTING_INTENT_REFRESH_POIS = "SETTING_INTENT_REFRESH_POIS";
    public final static String SETTING_INTENT_RELOAD_TRACK_DB = "SETTING_INTENT_RELOAD_TRACK_DB";

    public final static String IMAGE_INTENT_TRACKID = "TRACKID";
    public final static String IMAGE_INTENT_IS_RECORDING = "IMAGE_INTENT_IS_RECORDING";
    public final static String IMAGE_INTENT_IMAGE_NAME = "extra_image_name";
    public final static String IMAGE_INTENT_IMAGE_POS = "extra_image_pos";

    public final static int TRACKING_NOTIFICATION_ID = 43;
    public final static int REQUEST_CODE_PLAY_SERVICES = 66;
    /**
     * Unlike the other STATE_ names, this is a string resource id, not a bundle key.
     */
    public final static int STATE_DEFAULT_MAP = R.string.map_tile_osm;

    /**
     * Preference keys; changing a value leaves settings already saved under the old key unread.
     */
    public final static String PREFERENCES_KERNZONE = "preference_kernzone";
    public final static String PREFERENCES_POIS = "preferences_pois";
    public final static String PREFERENCES_ALB_OST_PWD = "alb_ost_pwd";

    public final static String FAVOURITES = "FAVOURITES";
    public final static String FAVOURITE_TRACK_IDS = "FAVOURITE_TRACK_IDS";

    /**
     * Keys for instance state: selected map, tab, camera position and zoom, selected track and
     * list view.
     */
    public final static String STATE_SELECTED_MAP = "SELECTED_MAP";
    public final static String STATE_IS_RECORDING_ALREADY_STARTED = "STATE_IS_RECORDING_ALREADY_STARTED";
    public final static String STATE_SELECTED_TAB_TITLE = "SELECTED_TAB_TITLE";
    public final static String STATE_POS_LAT = "STATE_POS_LAT";
    public final static String STATE_POS_LNG = "STATE_POS_LNG";
    public final static String STATE_POS_ZOOM = "STATE_POS_ZOOM";
    public final static String STATE_SELECTED_TRACK = "STATE_SELECTED_TRACK";
    public final static String STATE_SELECTED = "SELECTED";
    public final static String STATE_VIEW_LIST = "STATE_VIEW_LIST";

    /**
     * Keys of the route-alert settings: the switch itself, the distance, and whether sound or
     * vibration is used.
     */
    public final static String ROUTE_ALERT = "ROUTE_ALERT";
    public final static String ROUTE_ALERT_DISTANCE = "ROUTE_ALERT_DISTANCE";
    public final static String ROUTE_ALERT_USE_SOUND = "ROUTE_ALERT_USE_SOUND";
    public final static String ROUTE_ALERT_USE_VIBRATION = "ROUTE_ALERT_USE_VIBRATION";
}
