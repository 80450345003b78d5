/*
 * Holds map options and converts them between a JSON object and a private SharedPreferences file.
 * Each instance starts from resetDefaults; the reader constructor then overwrites any field named
 * in the JSON. load builds an instance from stored values, and save writes every field back with a
 * flag marking the file as written. The defaults load uses for missing keys match resetDefaults,
 * so a field absent from storage reads the same as in a fresh object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

/**
 * Map options, read from a JSON object or from their own SharedPreferences file. Every flag
 * defaults to false, except enabled and themePathwayEnabled (true), and every string to null.
 */
public class MapSettings{


	private  static String TAG = MapSettings.class.getSimpleName();
    /**
     * This is a separate preferences file from the one in MapEngineSettings. SETTINGS_SAVED_KEY
     * has the same text as there, but the two files keep the two flags apart.
     */
    protected static String PREFERENCES_KEY = "pisMapEngineMapConfigPreferencesKey";
    protected static String SETTINGS_SAVED_KEY = "pisIsSettingsSavedKey";

    private boolean     batteryWarningDisabled;
    private String      defaultLayer;
    private boolean     legendEnabled;
    private String      name;
    private boolean     parkingModuleEnabled;
    private String  secret;
    private boolean     watermarkDisplayed;

    private boolean     locRequirementsCheckEnabled;
    private boolean     searchToolEnabled;
    private boolean     enabled;
    private boolean     themePathwayEnabled;

	 /**
	  * Storage keys are used only with this class's preferences file. They differ from the JSON
	  * names below, so renaming one set does not affect the other.
	  */
	 protected static String BATTERY_WARNING_DISABLED_KEY = "pisBatteryWarningDisabledKey";
	 protected static String DEFAULT_LAYER_KEY = "pisDefaultLayerKey";
	 protected static String LEGEND_ENABLED_KEY = "pisLegendEnabledKey";
	 protected static String NAME_KEY = "pisNameKey";
	 protected static String PARKING_MODULE_ENABLED_KEY = "pisParkingModuleEnabledKey";
	 protected static String SECRET_KEY = "pisSecretKey";
	 protected static String WATERMARK_DISPLAYED_KEY = "pisWatermarkDisplayedKey";
	 protected static String LOC_REQUIREMENTS_CHECK_ENABLED_KEY =   "pisLocRequirementsCheckEnabledKey";
	 protected static String SEARCH_TOOL_ENABLED_KEY =   "pisSearchToolEnabledKey";
	 protected static String ENABLED_KEY =   "pisEnabledKey";
	 protected static String THEME_PATHWAY_ENABLED_KEY =   "pisThemePathwayEnabledKey";

    /**
     * JSON names are compared after trimming and without case in readJson.
     */
    protected static String JSON_BATTERY_WARNING_DISABLED    = "batteryWarningDisabled";
    protected static String JSON_DEFAULT_LAYER               = "defaultLayer";
    protected static String JSON_LEGEND_ENABLED              = "legendEnabled";
    protected static String JSON_NAME                        = "name";
    protected static String JSON_PARKING_MODULE_ENABLED      = "parkingModuleEnabled";
    protected static String JSON_SECRET                      = "secret";
    protected static String JSON_WATERMARK_DISPLAYED         = "watermarkDisplayed";
    protected static String JSON_LOC_REQUIREMENTS_CHECK_ENABLED   =   "locRequirementsCheckEnabled";
	protected static String JSON_SEARCH_TOOL_ENABLED                =   "searchToolEnabled";
	protected static String JSON_ENABLED                            =   "enabled";
	protected static String JSON_THEME_PATHWAY_ENABLED              =   "themePathwayEnabled";



	/**
	 * Gives the defaults alone; load also uses this as the base it fills from storage.
	 */
	public MapSettings()
	{
		resetDefaults();
	}

	
	/**
	 * A value of the wrong type, such as "legendEnabled": "yes", makes JsonReader throw
	 * IllegalStateException. The error is logged, fields read before it keep their values and the
	 * rest keep their defaults.
	 */
	public MapSettings( JsonReader reader)
	{
        resetDefaults();

        if (reader!=null) {
            try {
                readJson(reader);
            } catch (IOException | IllegalStateException e) {
                Log.e("PI (intern)", TAG + ":Error to parse Map settings json file:" + e.getMessage());
            }

        }
	}
	
	public static MapSettings load(Context c)
	{
		MapSettings tmp = null;
		// A missing flag means save has never run in this app, and null is returned instead of a
		// default object.
		SharedPreferences prefMapSettings = c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE);
		boolean is_save = prefMapSettings.getBoolean(SETTINGS_SAVED_KEY, false);
		
		if(is_save)
		{
			tmp = new MapSettings();
			tmp.setBatteryWarningDisabled(prefMapSettings.getBoolean(BATTERY_WARNING_DISABLED_KEY, false));
			tmp.setDefaultLayer(prefMapSettings.getString(DEFAULT_LAYER_KEY, null));
			tmp.setLegendEnabled(prefMapSettings.getBoolean(LEGEND_ENABLED_KEY, false));
			tmp.setName(prefMapSettings.getString(NAME_KEY, null));
			tmp.setParkingModuleEnabled(prefMapSettings.getBoolean(PARKING_MODULE_ENABLED_KEY, false));
			tmp.setSecret(prefMapSettings.getString(SECRET_KEY, null));
			tmp.setWatermarkDisplayed(prefMapSettings.getBoolean(WATERMARK_DISPLAYED_KEY, false));
			tmp.setLocRequirementsCheckEnabled(prefMapSettings.getBoolean(LOC_REQUIREMENTS_CHECK_ENABLED_KEY, false));
			tmp.setSearchToolEnabled(prefMapSettings.getBoolean(SEARCH_TOOL_ENABLED_KEY, false));
			// These two default to true, unlike the other flags, to match resetDefaults.
			tmp.setEnabled(prefMapSettings.getBoolean(ENABLED_KEY, true));
			tmp.setThemePathwayEnabled(prefMapSettings.getBoolean(THEME_PATHWAY_ENABLED_KEY, true));

		}
		
		return tmp;
	}
	
	/**
	 * Both constructors call this before applying any input, so every field has a known value even
	 * when the JSON is empty or parsing stops early.
	 */
	private void  resetDefaults()
	{

         setBatteryWarningDisabled(false);
		 setDefaultLayer((String)null);
		 setLegendEnabled(false);
		 setName((String) null);
		 setParkingModuleEnabled(false);
		 setSecret((String) null);
		 setWatermarkDisplayed(false);
		 setLocRequirementsCheckEnabled(false);
		 setSearchToolEnabled(false);
		 // Selection highlighting and theme pathways stay on unless the JSON turns them off.
		 setEnabled(true);
		 setThemePathwayEnabled(true);

	}

	/**
	 * Consumes exactly one JSON object, from its opening to its closing brace, so a caller
	 * positioned on a nested value, as MapEngineSettings is, can continue after it. For example,
	 * {"enabled": false, "extra": 3} sets enabled to false, skips extra and leaves every other
	 * field as it was.
	 */
	public void  readJson(JsonReader reader) throws IOException {
        String name = null;
        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            // Each branch reads the value with the call for its expected type. nextString also
            // accepts a JSON number and returns it as text, but nextBoolean accepts only a JSON
            // boolean.
            if (name.trim().equalsIgnoreCase(JSON_BATTERY_WARNING_DISABLED)) {
                setBatteryWarningDisabled(reader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(JSON_DEFAULT_LAYER)) {
                // A JSON null here makes nextString throw IllegalStateException, which the reader
                // constructor logs.
                setDefaultLayer(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(JSON_LEGEND_ENABLED)) {
                setLegendEnabled(reader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(JSON_NAME)) {
                setName(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(JSON_PARKING_MODULE_ENABLED)) {
                setParkingModuleEnabled(reader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(JSON_SECRET)) {
				setSecret(reader.nextString());
			} else if (name.trim().equalsIgnoreCase(JSON_WATERMARK_DISPLAYED)) {
				setWatermarkDisplayed(reader.nextBoolean());
			}
				else if (name.trim().equalsIgnoreCase(JSON_LOC_REQUIREMENTS_CHECK_ENABLED)) {
					setLocRequirementsCheckEnabled(reader.nextBoolean());
				}
                else if (name.trim().equalsIgnoreCase(JSON_SEARCH_TOOL_ENABLED)) {
                setSearchToolEnabled(reader.nextBoolean());
            }
            else if (name.trim().equalsIgnoreCase(JSON_ENABLED)) {
                setEnabled(reader.nextBoolean());
            }
            else if (name.trim().equalsIgnoreCase(JSON_THEME_PATHWAY_ENABLED)) {
                setThemePathwayEnabled(reader.nextBoolean());
            }

            else
                reader.skipValue();


        }
        reader.endObject();
    }

    public void setDefaultLayer(String defaultLayer) {
        this.defaultLayer = defaultLayer;
    }

    public void setBatteryWarningDisabled(boolean _batteryWarningDisabled) {
        this.batteryWarningDisabled = _batteryWarningDisabled;
    }

    public boolean getBatteryWarningDisabled() {
        return batteryWarningDisabled;
    }

    public String getDefaultLayer() {
        return defaultLayer;
    }
	
	public void  save(Context c)
	{

		// All fields and the saved flag go into one editor and are committed together by apply,
		// which writes in the background. A null string field counts as a removal of that key, so
		// load then returns null for it.
		SharedPreferences.Editor prefMapSettingsEditor = c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		if (prefMapSettingsEditor != null)
			prefMapSettingsEditor.putBoolean(BATTERY_WARNING_DISABLED_KEY, getBatteryWarningDisabled())
					.putString(DEFAULT_LAYER_KEY, getDefaultLayer())
					.putBoolean(LEGEND_ENABLED_KEY, getLegendEnabled())
					.putString(NAME_KEY, getName())
					.putBoolean(PARKING_MODULE_ENABLED_KEY, getParkingModuleEnabled())
					.putString(SECRET_KEY, getSecret())
					.putBoolean(WATERMARK_DISPLAYED_KEY, getWatermarkDisplayed())
					.putBoolean(LOC_REQUIREMENTS_CHECK_ENABLED_KEY, getLocRequirementsCheckEnabled())
					.putBoolean(SEARCH_TOOL_ENABLED_KEY, getSearchToolEnabled())
					.putBoolean(ENABLED_KEY, isEnabled())
					.putBoolean(THEME_PATHWAY_ENABLED_KEY, isThemePathwayEnabled())
					.putBoolean(SETTINGS_SAVED_KEY, true).apply();
	}


    public void setName(String name) {
        this.name = name;
    }

    public void setLegendEnabled(boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
    }

    public boolean getLegendEnabled() {
        return legendEnabled;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setParkingModuleEnabled(boolean parkingModuleEnabled) {
        this.parkingModuleEnabled = parkingModuleEnabled;
    }


    public String getName() {
        return name;
    }

    public void setWatermarkDisplayed(boolean watermarkDisplayed) {
        this.watermarkDisplayed = watermarkDisplayed;
    }

    public void setLocRequirementsCheckEnabled(boolean locRequirementsCheckEnabled) {
        this.locRequirementsCheckEnabled = locRequirementsCheckEnabled;
    }

    public boolean getParkingModuleEnabled() {
        return parkingModuleEnabled;
    }

    public String getSecret() {
        return secret;
    }

    public void setSearchToolEnabled(boolean searchToolEnabled) {
        this.searchToolEnabled = searchToolEnabled;
    }

    public boolean getWatermarkDisplayed() {
        return watermarkDisplayed;
    }

    public boolean getLocRequirementsCheckEnabled() {
        return locRequirementsCheckEnabled;
    }


    public boolean getSearchToolEnabled() {
        return searchToolEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setThemePathwayEnabled(boolean themePathwayEnabled) {
        this.themePathwayEnabled = themePathwayEnabled;
    }

    public boolean isThemePathwayEnabled() {
        return themePathwayEnabled;
    }

    /**
     * Every field appears on its own line, secret included.
     */
    @Override
	public String toString() {
		return "PISMapSettings{\n" +
				"    batteryWarningDisabled=" + batteryWarningDisabled +
				"\n    defaultLayer='" + defaultLayer + '\'' +
				"\n    legendEnabled=" + legendEnabled +
				"\n    name='" + name + '\'' +
				"\n    parkingModuleEnabled=" + parkingModuleEnabled +
				"\n    secret='" + secret + '\'' +
				"\n    watermarkDisplayed=" + watermarkDisplayed +
                "\n    searchToolEnabled=" + searchToolEnabled +
				"\n    locRequirementsCheckEnabled=" + locRequirementsCheckEnabled +
				"\n    enabled=" + enabled +
				"\n    themePathwayEnabled=" + themePathwayEnabled +
                '}' + "\n";
	}

}
