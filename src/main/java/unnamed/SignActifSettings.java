/*
 * Holds one optional url and moves it between a JSON object and its own SharedPreferences file.
 * The JSON constructor and load both start from a null url. load returns null until save has
 * written the file's saved flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class SignActifSettings {


    protected static String TAG = UpdateSettings.class.getSimpleName();


    protected static String PREFERENCES_KEY = "pisMapEngineSignActifConfigPreferencesKey";
    protected static String SETTINGS_SAVED_KEY = "pisIsSettingsSavedKey";

    protected static String URL_KEY = "pisURLKey";

    protected static String JSON_URL = "url";


    private String url;


    public SignActifSettings()
    {
        resetUrl();
    }

    /**
     * Only IOException is caught here. An IllegalStateException from a malformed object goes on to
     * the caller, whose own handler then logs it.
     */
    public SignActifSettings(JsonReader reader)
    {
        resetUrl();
        if (reader!=null) {
            try {
                readJson(reader);
            } catch (IOException e) {
                Log.e("PI (intern)", TAG + ":problem to parse SignActif's settings: " + e.getMessage());
            }

        }
    }

    public static SignActifSettings load(Context c)
    {
        SignActifSettings tmp = null;
        // The file name joins the app package and PREFERENCES_KEY, the same scheme the other
        // settings classes use, each with its own key.
        SharedPreferences prefSignActifSettings = c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE);
        boolean is_save = prefSignActifSettings.getBoolean(SETTINGS_SAVED_KEY, false);

        if(is_save)
        {
            tmp = new SignActifSettings();
            tmp.setUrl(prefSignActifSettings.getString(URL_KEY, null));
        }

        return tmp;
    }

    public String getUrl() {
        return url;
    }

    private void resetUrl(){setUrl((String)null);}

    public void readJson(JsonReader reader) throws IOException {
        reader.beginObject();
        String name = null;

        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.trim().equalsIgnoreCase(JSON_URL)) {
                String urlTmp = reader.nextString();
                // A blank value such as "  " is ignored, leaving the url null.
                if(urlTmp!=null && !urlTmp.trim().equalsIgnoreCase("") && !urlTmp.isEmpty())
                    setUrl(urlTmp);
            } else
                reader.skipValue();


        }
        reader.endObject();

    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void  save(Context c)
    {

        // A null url is stored as a removal of the key, so load reads it back as null while the
        // saved flag stays true.
        SharedPreferences.Editor prefSignActifUpdateSettingsEditor = c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        if (prefSignActifUpdateSettingsEditor != null)
            prefSignActifUpdateSettingsEditor.putString(URL_KEY,getUrl())
                    .putBoolean(SETTINGS_SAVED_KEY, true).apply();
    }


    @Override
    public String toString() {
        return "\nPISSignActifSettings{" +
                "\n_URL='" + url + '\'' +
                 "}";
    }
}
