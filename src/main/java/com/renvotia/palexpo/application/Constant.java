/*
 * Holds application-wide values used across the app. These cover delays, the categories display
 * mode, backup web-service paths, asset folder names and database file names with their versions.
 * They also include move thresholds, analytics labels and URL scheme prefixes. The two BACKUP_URL
 * fields are neither final nor initialized, so they hold null until assigned at run time.
 */
package com.renvotia.palexpo.application;

public class Constant {
    /**
     * Application parameters
     */
    public final static long SAFE_DELAY = 2000;
    /**
     * The short delay is one tenth of SAFE_DELAY (200 against 2000).
     */
    public final static long SAFE_DELAY_SHORT = 200;

    /**
     * Category mode to display (folder or columns) in categories list
     */
    public static final boolean CATEGORIES_FOLDER_MODE = true;

    /**
     * Starting constants
     */
    public static String BACKUP_URL       ;
    public static String BACKUP_URL2      ;
    /**
     * Preference key for the reduced-mobility routing setting.
     */
    public final static String PREFS_REDUCED_MOBILITY= "PISRoutingForHandicappedEnabled";
    /**
     * Each web-service path starts with a slash; the two photo paths are identical, while the two
     * audio paths differ.
     */
    public final static String BACKUP_WS_SAVE          = "/index.php/ws/users/backup";
    public final static String BACKUP_WS_SAVE2         = "/index.php/ws/users/store_backup";
    public final static String BACKUP_WS_SAVE_PHOTO    = "/index.php/ws/notes/upload_image";
    public final static String BACKUP_WS_SAVE_PHOTO2   = "/index.php/ws/notes/upload_image";
    public final static String BACKUP_WS_SAVE_AUDIO    = "/index.php/ws/notes/upload_audio";
    public final static String BACKUP_WS_SAVE_AUDIO2   = "/index.php/ws/notes/upload_record";

    public static final String IMAGE_NO_LOGO = "no_logo_detail.png";
    /**
     * Asset root folder name; the three resource folder names below are separate entries.
     */
    public final static String PATH_ASSET         = "renvotia";
    public final static String RESOURCES_PATH_PICTURES = "pictures";
    public final static String RESOURCES_PATH_SOUNDS   = "sounds";
    public final static String RESOURCES_PATH_VIDEOS   = "videos";

    /**
     * Databases
     */
    public final static String DB_EXHIBIT_NAME = "PISExhibitDB.sqlite";
    /**
     * Both database files are paired with version 1.
     */
    public final static int    DB_EXHIBIT_VERSION = 1;
    public final static String DB_USER_NAME    = "PISUserDB.sqlite";
    public final static int    DB_USER_VERSION    = 1;
    public final static String FILE_NAME_EXHIBIT_SETTINGS = "planet-intus-exhibit-settings.json";

    /**
     * MAX_MOVE is 80; SAFE_MOVE and MIN_MOVE are both 15.
     */
    public static final int MAX_MOVE  = 80;
    public static final int SAFE_MOVE = 15;
    public static final int MIN_MOVE = 15;

    // Google Analytics
    public static final String GOOGLE_ANALYTICS_CATEGORY  = "comp";
    public static final String GOOGLE_ANALYTICS_ACTION    = "taps";

    /**
     * URLs
     */
    public static final String URL_SCHEME_EXHIBITOR       = "exhibitor/";
    /**
     * Each URL scheme prefix ends with a slash.
     */
    public static final String URL_SCHEME_SESSION         = "session/";
    public static final String URL_SCHEME_NEWS            = "news/";
    public static final String URL_SCHEME_MAP_GOTO        = "goto/";
    public static final String URL_SCHEME_MAP_LOCATE      = "center/";
    public static final String URL_SCHEME_MAP_START       = "start/";
    public static final String URL_SCHEME_MAP_FINISH      = "finish/";
}
