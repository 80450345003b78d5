/*
 * Holds the app's user settings as eight booleans and two strings, and moves them to and from a
 * private SharedPreferences file. The file is named after the package plus
 * SETTINGS_PREFERENCES_KEY. load builds an instance that starts from setDefaults and, only if an
 * earlier save left SETTINGS_SAVED_KEY true, overwrites each field with its stored value. save
 * writes every field and sets that flag. An instance is a plain snapshot: setters change only
 * memory until save is called.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class AppPreferences {
	/**
	 * Suffix of the preferences file name; load and save both append it to the package name after
	 * a dot, so changing it makes values saved earlier unreachable.
	 */
	protected static String SETTINGS_PREFERENCES_KEY = "pisAppSettingsPreferencesKey";

	/**
	 * Each key string names one entry in the file; renaming one means a later load no longer finds
	 * the old value and falls back to its default.
	 */
	protected static String LOCATION_SERVICE_ENABLED_KEY = "pisAppLocationServiceEnabledKey";
	protected static String SCAN_IBEACON_ENABLED_KEY = "pisAppScanIBeaconEnabledKey";
	protected static String ROUTING_HANDICAPPED_ENABLED_KEY = "pisAppRoutingForHandicappedEnabledKey";
	protected static String RANGING_DATA_COLLECTION_ENABLED_KEY = "pisAppRangingDataCollectionEnabledKey";
	protected static String USER_LOCATION_DATA_COLLECTION_ENABLED_KEY = "pisAppUserLocationDataCollectionEnabledKey";
	protected static String LOCAL_NOTIFICATION_ENABLED_KEY = "pisAppLocalNotificationEnabledKey";
	protected static String DISPLAY_SYSTEM_LOCATION_ENABLED_KEY = "pisAppDisplaSystemLocationEnabledKey";
	protected static String LAST_APP_VERSION_KEY = "pisAppLastVersionAppKey";
	protected static String CURRENT_LANGS_KEY = "pisAppCurrentLangsKey";
	protected static String FORCE_REDRAW_MAP_ENABLED_KEY = "pisAppForceRedrawMapEnabledKey";
	/**
	 * Written true by every save; load reads a missing entry as false and uses that to tell a
	 * never-saved file from a saved one.
	 */
	protected static String SETTINGS_SAVED_KEY = "pisAppSettingsSavedKey";

	private boolean locationEnabled;
	private boolean scanIBeaconEnabled;
	private boolean routingForHandicapped;
	private boolean rangingDataCollectionEnabled;
	private boolean userLocationDataCollectionEnabled;
	private boolean localNotificationEnabled;
	private boolean displaySystemLocation;
	private boolean forceRedrawMap;

	private String lastAppVersion;
	private String currentLangs;

	/**
	 * Package-private, so code outside the package gets instances through load; every instance
	 * starts from setDefaults.
	 */
	AppPreferences() {
		setDefaults();
	}

	/**
	 * Location, iBeacon scanning, both data-collection flags and local notifications start on;
	 * handicapped routing, system-location display and forced map redraw start off. The fallback
	 * arguments in load repeat these values and must be kept in step with them.
	 */
	private void setDefaults() {
		setRoutingForHandicappedEnabled(false);
		setScanIBeaconEnabled(true);
		setLocationEnabled(true);
		setRangingDataCollectionEnabled(true);
		setUserLocationDataCollectionEnabled(true);
		setLocalNotificationEnabled(true);
		setDisplaySystemLocationEnabled(false);
		setForceRedrawMapEnabled(false);
		setLastAppVersion("NOT DEFINED");
setCurrentLangs("NOT DEFINED");
	}

	public static AppPreferences load(Context context) {

		// MODE_PRIVATE limits the file to this app; the name is the package name, a dot, then the
		// key, e.g. "<package>.pisAppSettingsPreferencesKey".
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationInfo().packageName + '.' + SETTINGS_PREFERENCES_KEY, Context.MODE_PRIVATE);

		AppPreferences settings = null;

		// Without the saved flag any stored values are ignored and pure defaults are returned;
		// with it, each key that is absent takes the fallback given on its line.
		if (sharedPreferences.getBoolean(SETTINGS_SAVED_KEY, false)) {
			settings = new AppPreferences();

			settings.setLocationEnabled(sharedPreferences.getBoolean(LOCATION_SERVICE_ENABLED_KEY, true));
			settings.setRangingDataCollectionEnabled(sharedPreferences.getBoolean(RANGING_DATA_COLLECTION_ENABLED_KEY, true));
			settings.setUserLocationDataCollectionEnabled(sharedPreferences.getBoolean(USER_LOCATION_DATA_COLLECTION_ENABLED_KEY, true));
			settings.setScanIBeaconEnabled(sharedPreferences.getBoolean(SCAN_IBEACON_ENABLED_KEY, true));
			settings.setRoutingForHandicappedEnabled(sharedPreferences.getBoolean(ROUTING_HANDICAPPED_ENABLED_KEY, false));

			settings.setLocalNotificationEnabled(sharedPreferences.getBoolean(LOCAL_NOTIFICATION_ENABLED_KEY, true));
			settings.setDisplaySystemLocationEnabled(sharedPreferences.getBoolean(DISPLAY_SYSTEM_LOCATION_ENABLED_KEY, false));
			settings.setForceRedrawMapEnabled(sharedPreferences.getBoolean(FORCE_REDRAW_MAP_ENABLED_KEY, false));

			settings.setCurrentLangs(sharedPreferences.getString(CURRENT_LANGS_KEY, "NOT DEFINED"));
			settings.setLastAppVersion(sharedPreferences.getString(LAST_APP_VERSION_KEY, "NOT DEFINED"));
		} else {
			settings = new AppPreferences();
		}
		return settings;
	}

	public void save(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationInfo().packageName + '.' + SETTINGS_PREFERENCES_KEY, Context.MODE_PRIVATE);

		// All puts go into one editor and apply() commits them together, in memory at once and to
		// disk in the background, so a load right after sees the new values.
		sharedPreferences.edit().putBoolean(LOCATION_SERVICE_ENABLED_KEY, isLocationEnabled()).
				putBoolean(RANGING_DATA_COLLECTION_ENABLED_KEY, isRangingDataCollectionEnabled()).
				putBoolean(USER_LOCATION_DATA_COLLECTION_ENABLED_KEY, isUserLocationDataCollectionEnabled()).
				putBoolean(SCAN_IBEACON_ENABLED_KEY, isScanIBeaconEnabled()).
				putBoolean(ROUTING_HANDICAPPED_ENABLED_KEY, isRoutingForHandicappedEnabled()).
				putBoolean(SETTINGS_SAVED_KEY, true).
				putBoolean(LOCAL_NOTIFICATION_ENABLED_KEY, localNotificationEnabled).
				putBoolean(DISPLAY_SYSTEM_LOCATION_ENABLED_KEY, isDisplaySystemLocationEnabled()).
				putBoolean(FORCE_REDRAW_MAP_ENABLED_KEY, isForceRedrawMapEnabled()).

				putString(CURRENT_LANGS_KEY, getCurrentLangs()).
				putString(LAST_APP_VERSION_KEY, getLastAppVersion()).

				apply();
	}

	/**
	 * Only stored here; ForegroundStateManager.initialize compares it with the installed version
	 * name to decide whether the version changed.
	 */
	public void setLastAppVersion(String lastAppVersion) {
		this.lastAppVersion = lastAppVersion;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public void setCurrentLangs(String currentLangs) {
		this.currentLangs = currentLangs;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public boolean isRangingDataCollectionEnabled() {
		return rangingDataCollectionEnabled;
	}

	public void setRangingDataCollectionEnabled(boolean rangingDataCollectionEnabled) {
		this.rangingDataCollectionEnabled = rangingDataCollectionEnabled;
	}

	public boolean isUserLocationDataCollectionEnabled() {
		return userLocationDataCollectionEnabled;
	}

	public void setUserLocationDataCollectionEnabled(boolean locationDataCollectionEnabled) {
		this.userLocationDataCollectionEnabled = locationDataCollectionEnabled;
	}

	public boolean isRoutingForHandicappedEnabled() {
		return routingForHandicapped;
	}

	public void setRoutingForHandicappedEnabled(boolean routingForHandicapped) {
		this.routingForHandicapped = routingForHandicapped;
	}

	public boolean isScanIBeaconEnabled() {
		return scanIBeaconEnabled;
	}

	public void setScanIBeaconEnabled(boolean scanIBeaconEnabled) {
		this.scanIBeaconEnabled = scanIBeaconEnabled;
	}

	/**
	 * No getter exists for this flag, so save reads the field directly.
	 */
	public void setLocalNotificationEnabled(boolean localNotificationEnabled) {
		this.localNotificationEnabled = localNotificationEnabled;
	}

	public boolean isDisplaySystemLocationEnabled() {
		return displaySystemLocation;
	}

	public String getLastAppVersion() {
		return lastAppVersion;
	}
	
	public void setDisplaySystemLocationEnabled(boolean displaySystemLocation) {
		this.displaySystemLocation = displaySystemLocation;
	}

	public String getCurrentLangs() {
		return currentLangs;
	}

	public void setForceRedrawMapEnabled(boolean value) {
		this.forceRedrawMap = value;
	}

	public boolean isForceRedrawMapEnabled() {
		return forceRedrawMap;
	}
}
