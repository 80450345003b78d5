/*
 * Groups four settings sections (admin, map, exhibition and sign actif) and moves them between a
 * JSON object, memory and SharedPreferences. readJson hands each known top-level key to the
 * matching section's reader constructor. load rebuilds the sections from preferences and save2
 * writes them back. A boolean flag in this class's own preferences file records that save2 has
 * run, and load returns null until it has. Any section may be null, meaning absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.JsonReader;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo.PISAdminSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo.PISExhibitionSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MapEngineSettings {


	private static String TAG = MapEngineSettings.class.getSimpleName();
    protected static String PREFERENCES_KEY = "pisMapEngineConfigPreferencesKey";
    protected static String SETTINGS_SAVED_KEY = "pisIsSettingsSavedKey";


    private  MapSettings mapSettings;
    private  PISExhibitionSettings exhibitionSettings;
    private  PISAdminSettings adminSettings;
    private  SignActifSettings signActifSettings;


    protected static String MAP_KEY = "map";
    protected static String EXHIBITION_KEY = "exhibition";
    protected static String ADMIN_KEY ="admin";
    protected static String SIGN_ACTIF_KEY = "signactif";



	public MapEngineSettings()
	{
		clearSettings();
		
	}

	/**
	 * Parse failures are only logged. Sections parsed before the error stay set and the rest stay
	 * null, and a null stream gives an all-null object.
	 */
	public MapEngineSettings(InputStream inputStream) throws IOException {
        clearSettings();

        if (inputStream!=null) {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                readJson(reader);
            } catch (IOException | IllegalStateException e) {
                Log.e("PI (intern)", TAG + ":Map Engine Settings parsed: " + e.getMessage());
            } finally {
                reader.close();
            }
        }
    }

	
	/**
	 * The new object holds the same section objects as the source, since the setters store the
	 * references they are given. Changing a field of a section through either object shows in
	 * both.
	 */
	public MapEngineSettings(MapEngineSettings mapEngineSettings)
	{
		clearSettings();
		
		if(mapEngineSettings != null)
		{
		 	setAdminSettings(mapEngineSettings.getAdminSettings());
		    setMapSettings(mapEngineSettings.getMapSettings());
		    setExhibitionSettings(mapEngineSettings.getExhibitionSettings());
		    setSignActifSettings(mapEngineSettings.getSignActifSettings());
		}
		
	}
	
	public static MapEngineSettings load(Context c)
	{
		MapEngineSettings tmp = null;
		// The flag lives in a preferences file named after the app package, e.g.
		// com.example.app.pisMapEngineConfigPreferencesKey. Without it no section is read and null
		// is returned.
		boolean is_save = c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(SETTINGS_SAVED_KEY, false);
		if(is_save)
		{
			tmp = new MapEngineSettings();
			// Each section is read from its own store. A section whose loader returns null is left
			// null here rather than replaced by defaults.
			PISAdminSettings loadedPISAdminSettings =PISAdminSettings.getFromPreferences(c);
			if(loadedPISAdminSettings!=null)
				tmp.setAdminSettings(loadedPISAdminSettings);
			
			MapSettings loadedMapSetting = MapSettings.load(c);
			if(loadedMapSetting !=null)
				tmp.setMapSettings(loadedMapSetting);
		
			PISExhibitionSettings loadedExhibitionSettings= PISExhibitionSettings.getFromPreferences(c);
			if(loadedExhibitionSettings!=null)
				tmp.setExhibitionSettings(loadedExhibitionSettings);
			
			SignActifSettings loadedSignActSettings= SignActifSettings.load(c);
			if(loadedSignActSettings!=null)
				tmp.setSignActifSettings(loadedSignActSettings);

		}

		return tmp;
	}
	
	
	
	
	private void clearSettings()
	{

		setAdminSettings((PISAdminSettings)null);
		setExhibitionSettings((PISExhibitionSettings)null);
		setMapSettings((MapSettings)null);
        setSignActifSettings((SignActifSettings)null);

		
	}
	
	public MapSettings    getMapSettings()
	{
		return  mapSettings;
	}


    public void readJson(JsonReader reader) throws IOException {
        String name = null;
        reader.beginObject();

        while (reader.hasNext()) {
             name = reader.nextName();
            // Keys are trimmed and matched without case, so " Map " selects the map section. A
            // repeated key replaces the earlier section. Unknown keys have their value skipped so
            // the reader stays positioned on the next name.
            if (name.trim().equalsIgnoreCase(ADMIN_KEY))
                setAdminSettings(new PISAdminSettings(reader));
             else if (name.trim().equalsIgnoreCase(MAP_KEY))
                setMapSettings(new MapSettings(reader));
             else  if (name.trim().equalsIgnoreCase(EXHIBITION_KEY))
                  setExhibitionSettings(new PISExhibitionSettings(reader));
            else  if (name.trim().equalsIgnoreCase(SIGN_ACTIF_KEY))
                setSignActifSettings(new SignActifSettings(reader));
                else
                reader.skipValue();

        }
        reader.endObject();

    }

    public void setAdminSettings(PISAdminSettings adminSettings) {
		this.adminSettings = adminSettings;
	}

    public void setExhibitionSettings(PISExhibitionSettings exhibitionSettings) {
        this.exhibitionSettings = exhibitionSettings;
    }

    public void setMapSettings(MapSettings mapSettings) {
        this.mapSettings = mapSettings;
    }


    public void setSignActifSettings(SignActifSettings signActifSettings) {
        this.signActifSettings = signActifSettings;
    }

    public PISExhibitionSettings getExhibitionSettings()
	{
		return exhibitionSettings;
	}


	public void save2(Context c) {
        	SharedPreferences sp = c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE) ;
        	Editor e = sp.edit();
        	// The saved flag is set before any section is written, so load finds it even when
        	// every section is null.
        	e.putBoolean(SETTINGS_SAVED_KEY,true).apply();
        	
        	// A null admin section resets its stored values, but a null exhibition, map or sign
        	// actif section leaves whatever was saved before untouched.
        	if(getAdminSettings() !=null)
        		getAdminSettings().save(c);
        	else
        		PISAdminSettings.reset(c);
        	
        	if(getExhibitionSettings() !=null)
        		getExhibitionSettings().save(c);
        	
        	if(getMapSettings() !=null)
        		getMapSettings().save(c);
			
			if(getSignActifSettings() !=null)
				getSignActifSettings().save(c);
	}




	public PISAdminSettings getAdminSettings() {

	    return adminSettings;
    }


    public SignActifSettings getSignActifSettings(){return signActifSettings;}


    @Override
	public String toString() {
		return "\nPISMapEngineSettings{" +
				"\n  _mapSettings=" + mapSettings +
				",\n   _exhibitionSettings=" + exhibitionSettings +
				",\n   _adminSettings=" + adminSettings +
				",\n   _signActifSettings=" + signActifSettings +
				'}';
	}
	
}
