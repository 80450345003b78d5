package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

/**
 * @brief Class gathering some parameters of the bundle updater
 * 
 * 
 * This class provides access to some settings of the bundle updater:
 * <li>update's URL of the bundle</li>
 * <li>update's association with notifications</li>
 * <li>frequency of updates</li>
 *
 */

public class UpdateSettings 
{
	/**
	 * @brief TAG of this class for the log
	 */
	protected static String logTag = UpdateSettings.class.getSimpleName();
	
	/**
	 * @brief Name of the preferences file (that is used to store the class' settings)
	 */
	protected static String preferencesName = "pisCoreEngineUpdateConfigPreferencesKey";
	
	/**
	 * @brief Name of the preference key used to check whether the setting has been saved or not
	 */
	protected static String settingsSavedKey = "pisIsSettingsSavedKey",
			 				bundleUpdateUrlKey = "pisBundleUpdateURLKey",
			 				notificationsUpdateIntervalKey = "pisNotificationUpdateIntervalKey",
			 				notificationsUpdateScheduledKey = "pisNotificationsUpdateSchedulesKey";
	
	/**
	 * @brief Json names asccociated with their respective fields
	 */
	protected static String bundleUpdateUrlJsonName = "BundleUpdateURL",
							notificationsUpdateIntervalJsonName = "notificationsUpdateInterval",
							notificationsUpdateScheduledJsonName = "notificationsUpdateScheduled";
	
	
	/**
	 * URL of the bundle to download
	 */
	private String  bundleUpdateUrl;
	
	
	/**
	 * @brief Interval between notification updates (-1.0 by default)
	 */
	private float   notificationsUpdateInterval;
	
	
	/**
	 * @brief Status of the updater (on/off)
	 */
	private boolean notificationsUpdateScheduled;

	
	

	/**
	 * @brief Constructor of an "empty" update settings object
	 */
	public UpdateSettings()
	{
		super();

		this.initDefaults();
	}

	/**
	 * @brief Constructor relying on a Json reader
	 * 
	 * 
	 * @param jr Json stream encoding the update settings
	 */
	public UpdateSettings(JsonReader jr)
	{
		super();

		this.initDefaults();

		// A null reader keeps the defaults: no URL, interval -1.0 and not scheduled.
		if (jr != null)
			try
			{
				this.parseJson(jr);		// Can throw an exception: see method's documentation
			}
			catch (IOException ioe)
			{
				// Values parsed before the IOException are kept. A NumberFormatException from
				// nextDouble is not caught here.
				Log.e("PI (intern)", UpdateSettings.logTag + ":problem to parse update's settings: " + ioe.getMessage());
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
	 * @return UpdateSettings if values were stored, null otherwise
	 */
	public static UpdateSettings loadFromPreferences(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + UpdateSettings.preferencesName, Context.MODE_PRIVATE);

		// Only check this key to know that the values were stored
		if (prefs.getBoolean(settingsSavedKey, false))
		{
			UpdateSettings us = new UpdateSettings();
			us.setBundleUpdateUrl(prefs.getString(UpdateSettings.bundleUpdateUrlKey, null));
			// -1.0F matches the initDefaults interval, so a missing key and an unset value read
			// the same.
			us.setNotificationsUpdateInterval(prefs.getFloat(UpdateSettings.notificationsUpdateIntervalKey, -1.0F));
			us.setNotificationsUpdateScheduled(prefs.getBoolean(UpdateSettings.notificationsUpdateScheduledKey, false));

			return us;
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
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + UpdateSettings.preferencesName, Context.MODE_PRIVATE);
		// Removing everything includes the saved flag, so loading afterwards yields null.
		if (prefs != null)
			prefs.edit().clear().apply();		
	}
	
	
	/**
	 * @brief Default values initialization of class attributes
	 */
	private void initDefaults()
	{
		this.setBundleUpdateUrl((String)null);
		// -1.0 is the default interval, also used as the fallback in loadFromPreferences.
		this.setNotificationsUpdateInterval(-1.0F);
		this.setNotificationsUpdateScheduled(false);
	}

	
	/**
	 * @brief Return URL of the zip bundle file to download
	 * @return URL of the zip bundle file to download
	 */
	public String getBundleUpdateUrl()
	{
		return bundleUpdateUrl;
	}

	
	/**
	 * @brief Set the frequency of updates for notifications
	 * @param val Frequency of updates for notifications
	 */
	public void setNotificationsUpdateInterval(float val)
	{
		this.notificationsUpdateInterval = val;
	}

	
	/**
	 * @brief Parse Json reader for update settings
	 * 
	 * This method check all values stored from the DOM. If a name-value pair is missing,
	 * we keep the current/default value.
	 * 
	 * @param jr  Json stream encoding the update settings
	 */
	public void parseJson(JsonReader jr) throws IOException
	{
		jr.beginObject();
        while (jr.hasNext()) 
        {
        	String nn = jr.nextName();
        	// Names are trimmed and compared ignoring case. The interval is read as a number in
        	// the JSON (e.g. 60 or 60.5), and it is narrowed to float.
        	if (nn.trim().equalsIgnoreCase(UpdateSettings.bundleUpdateUrlJsonName))
        		this.setBundleUpdateUrl(jr.nextString());
        	else if (nn.trim().equalsIgnoreCase(UpdateSettings.notificationsUpdateIntervalJsonName))
        		this.setNotificationsUpdateInterval((float)jr.nextDouble());
        	else if (nn.trim().equalsIgnoreCase(UpdateSettings.notificationsUpdateScheduledJsonName))
        		this.setNotificationsUpdateScheduled(jr.nextBoolean());
        	else
        		jr.skipValue();
        }
        jr.endObject();
	}
	
	public void setBundleUpdateUrl(String bundleUpdateUrl)
	{
		this.bundleUpdateUrl = bundleUpdateUrl;
	}
	

	public void setNotificationsUpdateScheduled(boolean notificationsUpdateScheduled)
	{
		this.notificationsUpdateScheduled = notificationsUpdateScheduled;
	}

	
	
	/**
	 * @brief Return the periodicity of updates for notifications
	 * 
	 * @return Float periodicity of updates for notifications
	 */
	public float getNotificationsUpdateInterval()
	{
		return this.notificationsUpdateInterval;
	}

	
	/**
	 * @brief Save settings to the shared preferences
	 * 
	 * @param ctx Android context
	 */
	public void saveToPreferences(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + UpdateSettings.preferencesName, Context.MODE_PRIVATE);

		// All three values and the saved flag are committed together. A null URL removes its key
		// rather than storing null.
		prefs.edit()
			.putString(UpdateSettings.bundleUpdateUrlKey, this.getBundleUpdateUrl())
			.putFloat(UpdateSettings.notificationsUpdateIntervalKey, this.getNotificationsUpdateInterval())
			.putBoolean(UpdateSettings.notificationsUpdateScheduledKey, this.isNotificationsUpdateScheduled())
			.putBoolean(UpdateSettings.settingsSavedKey, true)
			.apply();
	}

	
	/**
	 * @brief Return a boolean indicating whether the updater is on or off [should be run]
	 * 
	 * @return Boolean indicating whether the updater is on or off [should be run]
	 */
	public boolean isNotificationsUpdateScheduled()
	{
		return this.notificationsUpdateScheduled;
	}

	
	@Override
	public String toString()
	{
		return new String("Update Settings{\n" +
				"_bundleUpdateURL='" + this.getBundleUpdateUrl() + '\'' +
				",\n_notificationsUpdateInterval=" + this.getNotificationsUpdateInterval() +
				",\n_notificationsUpdateScheduled=" + this.isNotificationsUpdateScheduled() +
				'}');
	}
}
