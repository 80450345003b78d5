package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

/**
 * @brief Class gathering some parameters of the logging system
 * 
 * 
 * This class provides access to some settings of the logging system:
 * <li>URL of the log server</li>
 *
 */

public class LogSettings 
{
	/**
	 * @brief TAG of this class for the log
	 */
	protected static String logTag = LogSettings.class.getSimpleName();
	
	/**
	 * @brief Name of the preferences file (that is used to store the class' settings)
	 */
	protected static String preferencesName = "pisCoreEngineLogConfigPreferencesKey";
	
	/**
	 * @brief Name of the preference key used to check whether the setting has been saved or not
	 */
	protected static String settingsSavedKey = "pisIsSettingsSavedKey",
			 				urlKey = "pisURLKey";
	
	/**
	 * @brief Json name asccociated with the field URL
	 */
	protected static String urlJsonName = "URL";
	
	
	/**
	 * @brief URL of the log server
	 */
	private String url;


	public LogSettings()
	{
		super();

		this.initDefaults();
	}

	/**
	 * @brief Load Log's settings parsing a json stream
	 * 
	 * 
	 * @param jr  Json stream to parse  
	 */
	public LogSettings(JsonReader jr)
	{
		super();

		this.initDefaults();

		// A null reader keeps the defaults, so the URL stays null.
		if (jr != null)
			try
			{
				this.parseJson(jr);		// Can throw an exception
			}
			catch (IOException ioe)
			{
				// A URL read before the IOException is kept.
				Log.e("PI (intern)", LogSettings.logTag + ":problem to parse update's settings: " + ioe.getMessage());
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
	 * @return LogSettings if values were stored, null otherwise
	 */
	public static LogSettings loadFromPreferences(Context ctx)
	{
		// Stored in "<package>.pisCoreEngineLogConfigPreferencesKey", separate from the other
		// settings classes.
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + LogSettings.preferencesName, Context.MODE_PRIVATE);

		// Only check this key to know that the values were stored
		if (prefs.getBoolean(settingsSavedKey, false))
		{
			LogSettings us = new LogSettings();
			// A null URL was saved with putString, which removes the key, so it reloads as null.
			us.setUrl(prefs.getString(LogSettings.urlKey, null));

			return us;
		}
		else
			return null;
	}
	
	
	/**
	 * @brief Default values initialization of class attributes
	 */
	private void initDefaults()
	{
		this.setUrl((String)null);
	}
	
	
	/**
	 * @brief Clean preferences relative to the current class
	 * 
	 * @param ctx Android context
	 */
	public static  void clearPreferences(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + LogSettings.preferencesName, Context.MODE_PRIVATE);
		// Also clears the saved flag, so loadFromPreferences returns null afterwards.
		if (prefs != null)
			prefs.edit().clear().apply();		
	}
	
	
	


	/**
	 * @brief Get URL of the log server
	 * 
	 * This method can return NULL 
	 * 
	 * @return URL of the log server (or NULL)
	 */
	public String getUrl()
	{
		return this.url;
	}

	public void parseJson(JsonReader jr) throws IOException
	{
		jr.beginObject();
        while (jr.hasNext()) 
        {
        	String nn = jr.nextName();
        	// The name is matched after trimming, ignoring case, so "url" is accepted. Other names
        	// are skipped with their value.
        	if (nn.trim().equalsIgnoreCase(LogSettings.urlJsonName))
        		this.setUrl(jr.nextString());
        	else
        		jr.skipValue();
        }
        jr.endObject();
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	
	/**
	 * @brief Save settings to the shared preferences
	 * 
	 * @param ctx Android context
	 */
	public void saveToPreferences(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + LogSettings.preferencesName, Context.MODE_PRIVATE);

		// The URL and the saved flag are committed in one editor. apply() writes asynchronously.
		prefs.edit()
			.putString(LogSettings.urlKey, this.getUrl())
			.putBoolean(LogSettings.settingsSavedKey, true)
			.apply();
	}

	
	@Override
	public String toString()
	{
		return new String("\nPISLogSettings{\n" +
				"_URL='" + this.getUrl() + '\'' +
				'}');
	}
}
