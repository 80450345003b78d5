package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

/**
 * @brief Class gathering some parameters of the core engine in terms of location.
 * 
 * This class provides access to some settings of the core engine:
 * <li>frequencies of checks for location on map's display and in background</li>
 * <li>GPS provider used</li>
 * <li>GPS accuracy</li>
 * <li>...</li>
 *
 */

public class GpsSettings 
{
	/**
	 * @brief TAG of this class for the log
	 */
	protected static String logTag = GpsSettings.class.getSimpleName();
	
	/**
	 * @brief Name of the preferences file (that is used to store the class' settings)
	 */
	protected static String preferencesName = "pisCoreEngineLocationOutdoorConfigPreferencesKey";
	
	
	/**
	 * @brief Keys used in the preferences containing the class' settings
	 */
	protected static String settingsSavedKey = "pisIsSettingsSavedKey",
						  betterLocationCtrlKey = "pisBetterLocationCtrlKey",
						  distanceRefreshKey = "pisDistanceRefreshKey",
						  providerKey = "pisOutdoorProviderKey",
						  timeRefreshCartoOnKey = "pisTimeRefreshCartoOnKey",
						  timeRefreshKey = "pisTimeRefreshKey",
						  timeRefreshBackgroundKey = "pisTimeRefreshBackgroundKey",
						  lifeTimeKey = "pisLifeTimeKey",
						  minimumGpsAccuracyKey = "pisMinimumGPSAccuracyKey",
						  defaultFloorKey = "pisDefaultFloorKey";
	
	
	/**
	 * JSON names are matched after trimming and ignoring case, so " pause " and "PAUSE" both
	 * select pauseJsonName. "PauseMapDisplayed" and "PauseBackground" are still distinct because
	 * the whole name must match.
	 */
	protected static String betterLocationCtrlJsonName = "betterLocationCtrl",
			 				distanceFilterJsonName = "distanceFilter",
			 				providerJsonName = "provider",
			 				pauseMapDisplayedJsonName = "PauseMapDisplayed",
			 				pauseJsonName = "Pause",
			 				pauseBackgroundJsonName = "PauseBackground",
			 				positionLifeTimeJsonName = "positionLifeTime",
			 				maximumAccuracyJsonName = "maximumAccuracy",
			 				defaultFloorJsonName = "defaultFloor";

	
	/**
	 * @brief Whether the "better location" controller is enabled
	 */
	private boolean betterLocationCtrl;
	
	/**
	 * @brief Distance (m) between two "locationRetrieved"
	 */
	private float distanceRefresh;
	
	/**
	 * @brief Wanted provider
	 */
	private String provider;

	/**
	 * @brief Time between two "locationRetrieved" when cartography activity is onscreen
	 */
	private float timeRefreshCartoOn;
	
	/**
	 * @brief Time between two "locationRetrieved" when cartography activity is on the pause
	 */
	private float timeRefresh;
	
	
	/**
	 * @brief Time between two "locationRetrieved" when the app is on background
	 */
	private float timeRefreshBackground;
	
	/**
	 * @brief Maximum elapsed time (s) since the last estimated position was updated
	 */
	private float lifeTime;
	
	/**
	 * @brief Maximum wanted accuracy (m) for outdoor positions
	 */
	private float maximumGpsAccuracy;
	
	
	/**
	 * The defaultFloor is the floor to display at PIS start
	 */
	private String defaultFloor;

	
	/**
	 * @brief Default constructor: create an "default" set of settings
	 */
	public GpsSettings()
	{
		super();

		initDefaults();
	}

	/**
	 * @brief Constructor: create settings by calling the internal parser (that potentially throws an exception)
	 * 
	 * 
	 * @param jr JsonReader encoding settings
	 */
	public GpsSettings(JsonReader jr)
	{
		super();

		// Defaults are set before parsing so that any name missing from the JSON keeps its default
		// value.
		initDefaults();

		// A null reader leaves the object with the defaults from initDefaults.
		if (jr != null)
			try
			{
				this.parseJson(jr);
			}
			catch (IOException ioe)
			{
				// Fields parsed before the IOException keep their parsed values and the rest keep
				// defaults. A NumberFormatException from nextDouble is not caught here and reaches
				// the caller.
				Log.e("PI (intern)", GpsSettings.logTag + ":problem to parse Outdoors' settings: " + ioe.getMessage());
			}
	}

	
	/**
	 * @brief Load last valid settings stored in shared preferences
	 * 
	 * If settings were not saved before (see saveToPreferences), the
	 * method returns <b>null</b>.
	 * 
	 * <b>NB:</b> The method doesn't check if values retrieved are all valid.
	 * 
	 * @param ctx Android context
	 * @return GPSSettings if values stored are valid (or all values stored), null otherwise
	 */
	public static GpsSettings loadFromPreferences(Context ctx)
	{
		// The file name is "<package>.pisCoreEngineLocationOutdoorConfigPreferencesKey". The three
		// settings classes reuse the key "pisIsSettingsSavedKey", but each writes it to its own
		// file, so the keys do not collide.
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + GpsSettings.preferencesName, Context.MODE_PRIVATE);

		// Only check this key to know that the values were stored
		if (prefs.getBoolean(settingsSavedKey, false))
		{
			// The fallbacks below apply only to a key missing from a file that has the saved flag.
			// They are not the initDefaults values: lifetime is 30 s here versus 15 s, and
			// accuracy is 15 m versus 20 m.
			GpsSettings dcs = new GpsSettings();
			
			// Load last used values
			dcs.setProvider(prefs.getString(GpsSettings.providerKey, "GPS"));
			dcs.setDistanceRefresh(prefs.getFloat(GpsSettings.distanceRefreshKey, 0.0F));
			dcs.setTimeRefreshCartoOn(prefs.getFloat(GpsSettings.timeRefreshCartoOnKey, 0.0F));
			dcs.setTimeRefresh(prefs.getFloat(GpsSettings.timeRefreshKey, 0.0F));
			dcs.setTimeRefreshBackground(prefs.getFloat(GpsSettings.timeRefreshBackgroundKey, 0.0F));
			dcs.setBetterLocationCtrl(prefs.getBoolean(GpsSettings.betterLocationCtrlKey, false));
			dcs.setLifeTime(prefs.getFloat(GpsSettings.lifeTimeKey, 30.0F));
			// The maximum accuracy lives under minimumGpsAccuracyKey. saveToPreferences writes the
			// same key, so both must change together.
			dcs.setMaximumGpsAccuracy(prefs.getFloat(GpsSettings.minimumGpsAccuracyKey, 15.0F));
			// saveToPreferences stores a null floor with putString, which removes the key, so a
			// null floor reloads as null.
			dcs.setDefaultFloor(prefs.getString(GpsSettings.defaultFloorKey, null));

			return dcs;
		}
		else
			return null;
	}
	
	
	/**
	 * @brief Clean preferences relative to the current class
	 * 
	 * @param ctx Android context
	 */
	public static void clearPreferences(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + GpsSettings.preferencesName, Context.MODE_PRIVATE);
		// clear() also removes the saved flag, so loadFromPreferences returns null until the next
		// save.
		if (prefs != null)
			prefs.edit().clear().apply();		
	}
	
	
	/**
	 * @brief Set default values to all attributes
	 */
	private void initDefaults()
	{
		// Defaults are a 4 s refresh in all three modes, no distance filter, a 15 s lifetime and
		// 20 m accuracy.
		this.setBetterLocationCtrl(false);
		this.setDistanceRefresh(0.0F);
		this.setProvider("GPS");
		this.setTimeRefresh(4.0F);
		this.setTimeRefreshBackground(4.0F);
		this.setTimeRefreshCartoOn(4.0F);
		this.setMaximumGpsAccuracy(20.0F);
		this.setLifeTime(15.0F);
		this.setDefaultFloor((String)null);
	}
	
	/**
	 * @brief Set the minimal distance (m) between two "locationRefreshed"
	 * 
	 * 
	 * @param iDistance Minimal distance (m) between two "locationRefreshed"
	 */
	public void setDistanceRefresh(float iDistance)
	{
		this.distanceRefresh = iDistance;
	}
	
	/**
	 * @brief Parse Json reader for location settings
	 * 
	 * This method check all values stored from the DOM. If a name-value pair is missing,
	 * we keep the current/default value.
	 * 
	 * @param jr  JsonReader encoding settings
	 */
	public void parseJson(JsonReader jr) throws IOException
	{
		jr.beginObject();
        // Names may come in any order. A duplicated name is applied again, so its last value wins,
        // and unknown names are skipped with their whole value.
        while (jr.hasNext()) 
        {
        	String nn = jr.nextName();
        	// Numeric fields use nextDouble, which accepts integral and fractional values (2.5 is
        	// kept). Values are then narrowed to float, e.g. 4
        	// becomes 4.0F.
        	if (nn.trim().equalsIgnoreCase(GpsSettings.betterLocationCtrlJsonName))
        		this.setBetterLocationCtrl(jr.nextBoolean());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.distanceFilterJsonName))
        		this.setDistanceRefresh((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.pauseMapDisplayedJsonName))
        		this.setTimeRefreshCartoOn((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.pauseJsonName))
        		this.setTimeRefresh((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.pauseBackgroundJsonName))
        		this.setTimeRefreshBackground((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.providerJsonName))
        		this.setProvider(jr.nextString());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.positionLifeTimeJsonName))
        		this.setLifeTime((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.maximumAccuracyJsonName))
        		this.setMaximumGpsAccuracy((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(GpsSettings.defaultFloorJsonName))
        		this.setDefaultFloor(jr.nextString());
        	else
        		jr.skipValue();
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        jr.endObject();
	}
	
	/**
	 * @brief Set the GPS provider to use for refreshing location
	 * @param iProvider Tag of the GPS provider to use for refreshing location
	 */
	public void setProvider(String iProvider)
	{
		this.provider = iProvider;
	}
	
	
	/**
	 * @brief Set the Better location controller used
	 * @param iVal boolean True if the "better location" controller is enabled
	 */
	public void setBetterLocationCtrl(boolean iVal)
	{
		this.betterLocationCtrl = iVal;
	}
	
	public boolean isBetterLocationCtrl()
	{
		return this.betterLocationCtrl;
	}

	public float getDistanceRefresh()
	{
		return this.distanceRefresh;
	}

	/**
	 * @brief Define amount of time to spend on a location retrieving
	 * @param tm Float amount of time to spend on a location retrieving (in second)
	 */
	public void setTimeRefresh(float tm)
	{
		this.timeRefresh = tm;
	}

	/**
	 * Define the default floor to display at PIS start
	 * @param iFloor Floor to display at start
	 */
	public void setDefaultFloor(String iFloor)
	{
		this.defaultFloor = iFloor;
	}

	
	/**
	 * @brief Return id of provider used
	 * 
	 * @return ID of the provider used for location retrieval
	 */
	public String getProvider()
	{
		return this.provider;
	}


	/**
	 * @brief Set amount of time to spend on a location retrieving when the app is on background
	 * @param tm Float Amount of time to spend on a location retrieving when the app is on background (in second)
	 */
	public void setTimeRefreshBackground(float tm)
	{
		this.timeRefreshBackground = tm;
	}

	
	/**
	 * @brief Save settings to shared preferences
	 * 
	 * @param ctx Android's context : needed to access the shared preferences
	 */
	public void saveToPreferences(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + GpsSettings.preferencesName, Context.MODE_PRIVATE);
	
		// The saved flag goes into the same editor, so values and flag are committed together.
		// apply() writes to disk asynchronously.
		prefs.edit()
			.putFloat(GpsSettings.timeRefreshCartoOnKey, this.getTimeRefreshCartoOn())
			.putFloat(GpsSettings.timeRefreshKey, this.getTimeRefresh())
			.putFloat(GpsSettings.timeRefreshBackgroundKey, this.getTimeRefreshBackground())
			.putFloat(GpsSettings.distanceRefreshKey, this.getDistanceRefresh())
			.putString(GpsSettings.providerKey, this.getProvider())
			.putBoolean(GpsSettings.betterLocationCtrlKey, this.isBetterLocationCtrl())
			.putFloat(GpsSettings.lifeTimeKey, this.getLifeTime())
			.putFloat(GpsSettings.minimumGpsAccuracyKey, this.getMaximumGpsAccuracy())
			.putString(GpsSettings.defaultFloorKey, this.getDefaultFloor())
			.putBoolean(GpsSettings.settingsSavedKey, true)
			.apply();
	}


	/**
	 * @brief Get amount of time to spend on a location retrieving
	 * @return Float amount of time to spend on a location retrieving (in second)
	 */
	public float getTimeRefresh()
	{
		return timeRefresh;
	}

	/**
	 * @brief Set amount of time to spend on a location retrieving when the app is on-screen
	 * @param tm Amount of time to spend on a location retrieving (in second)
	 */
	public void setTimeRefreshCartoOn(float tm)
	{
		this.timeRefreshCartoOn = tm;
	}
	
	/**
	 * @brief Get amount of time to spend on a location retrieving when the app is on background
	 * @return Float Amount of time to spend on a location retrieving when the app is on background (in second)
	 */
	public float getTimeRefreshBackground()
	{
		return this.timeRefreshBackground;
	}


	/**
	 * @brief Define a new maximum lifetime (in sec) for a location (position should be dropped if the location was received earlier than <this> seconds ago)
	 * @param lt Maximum lifetime (in sec) for a location
	 */
	public void setLifeTime(float lt)
	{
		this.lifeTime = lt;
	}

	/**
	 * @brief Get amount of time to spend on a location retrieving when the app is on-screen
	 */
	public float getTimeRefreshCartoOn()
	{
		return this.timeRefreshCartoOn;
	}
	
	/**
	 * @brief Set the maximum wanted accuracy (in meters) of GPS positions
	 * @param ma Maximum wanted accuracy (in meters) of GPS positions
	 */
	public void setMaximumGpsAccuracy(float ma)
	{
		this.maximumGpsAccuracy = ma;
	}
	
	/**
	 * @brief Return maximum lifetime of a location
	 * @return float Maximum lifetime of a location
	 */
	public float getLifeTime()
	{
		return this.lifeTime;
	}

	/**
	 * @brief Get the maximum wanted accuracy of retrieved locations
	 * @return float Maximum wanted accuracy of retrieved location (ins meters)
	 */
	public float getMaximumGpsAccuracy()
	{
		return this.maximumGpsAccuracy;
	}


	public String getDefaultFloor()
	{
		return defaultFloor;
	}


	@Override
	public String toString() {
		return "PISGPSSettings{\n" +
				"_betterLocationCtrl=" + betterLocationCtrl +
				",\n_distanceRefresh=" + distanceRefresh +
				",\n_provider='" + provider + '\'' +
				",\n_timeRefreshCartoOn=" + timeRefreshCartoOn +
				",\n_timeRefresh=" + timeRefresh +
				",\n_timeRefreshBackground=" + timeRefreshBackground +
				",\n_lifeTime=" + lifeTime +
				",\n_maximumGPSAccuracy=" + maximumGpsAccuracy +
				",\n_defaultFloor='" + defaultFloor + '\'' +
				'}';
	}
}
