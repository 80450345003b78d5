/*
 * Directory names, archive and file names, and version keys used to lay out the app's on-device
 * storage.
 */
package unnamed;

@SuppressWarnings("unused")
public class StoragePaths {
	/**
	 * Names beginning with "/" are directory segments ready to append to a path; the archive and
	 * file names below have no leading slash.
	 */
	public static String ROOT_DIR = "/renvotia";

	/**
	 * Same name as ROOT_DIR without its leading slash.
	 */
	public static String APP_DIR_NAME = "renvotia";

	public static String DATABASES_DIR = "/databases";
	public static String INBOX_DIR     = "/inbox";

	public static String OUTBOX_POSITION_DIR     = "/outboxposition";
	public static String OUTBOX_RANGING_DIR     = "/outboxranging";


	public static String CORE_ENGINE_DIR     = "/coreengine";
	public static String EXHIBIT_DIR     = "/exhibit";
	public static String MAP_DIR     = "/map";
	public static String USER_DIR     = "/user";
	public static String LOCAL_SERVER_DIR     = "/localserver";
	public static String DOC_DIR     = "/renvotiaDoc";

	public static String CORE_ENGINE_ARCHIVE     = "coreengine.zip";
	public static String CORE_ENGINE_VERSION_KEY     = "coreengineVersion";
	public static String EXHIBIT_ARCHIVE     = "exhibit.zip";
	public static String EXHIBIT_VERSION_KEY     = "exhibitVersion";
	public static String MAP_ARCHIVE     = "map.zip";
	public static String MAP_VERSION_KEY     = "mapVersion";
	public static String USER_DB_FILE     = "PISUserDB.sqlite";
	public static String SETTINGS_FILE     = "planet-intus-sdk-settings.json";
	public static String VERSION_FILE = "version.json";
}
