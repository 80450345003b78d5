/*
 * Top of the exhibition settings tree, holding one optional my-visit section. The section is
 * parsed from a JSON member named myVisit and persisted by handing off to its own save. This class
 * uses the same preferences file and saved-marker key as PISExhibitionMyVisitSettings, so a save
 * in either class sets the same flag. A successful getFromPreferences therefore also finds the
 * nested my-visit section marked as saved.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class PISExhibitionSettings {

    private static String TAG=PISExhibitionSettings.class.getSimpleName();
    protected static String  PIS_MAP_ENGINE_EXHIBITION_PARAM="pisMapEngineExhibitionConfigPreferencesKey";
    protected static String PIS_IS_SAVED_SETTINGS_KEY="pisIsSettingsSavedKey";
    protected static String MY_VISIT_PARAM="myVisit";

    /**
     * Package-private, so classes in this package can read or assign it without the accessors.
     */
    PISExhibitionMyVisitSettings _myVisit;

    public PISExhibitionSettings(){

        resetToDefaults();
    }

    public PISExhibitionSettings(JsonReader jsonReader){

        resetToDefaults();

        if(jsonReader!=null){

            try {

                readSettingsParam(jsonReader);


            }catch(IOException e){

                Log.e("PI (intern)",TAG+":problem to parse Exhibition settings: "+e.getMessage());

            }


        }
    }
    /**
     * The my-visit object is shared with copy_me rather than duplicated.
     */
    public PISExhibitionSettings(PISExhibitionSettings copy_me){

        resetToDefaults();
        if(copy_me!=null) {

            set_myVisit(copy_me.get_myVisit());
        }

    }

    private void resetToDefaults() {

        set_myVisit(null);
    }

    public static PISExhibitionSettings getFromPreferences(Context applicationContext){


        PISExhibitionSettings retval=null;

        if(applicationContext!=null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_PARAM, Context.MODE_PRIVATE);

            if (sharedPreferences.getBoolean(PIS_IS_SAVED_SETTINGS_KEY, false)) {

                retval = new PISExhibitionSettings();
                // The flag checked above is the one PISExhibitionMyVisitSettings checks in the
                // same file, so this is not null here. It may hold default values if only this
                // class was ever saved.
                retval.set_myVisit(PISExhibitionMyVisitSettings.getFromPreferences(applicationContext));

            }
        }


        return retval;
    }

    public PISExhibitionMyVisitSettings get_myVisit() {
        return _myVisit;
    }

    public void readSettingsParam(JsonReader jsonReader) throws IOException{

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {

            String name=jsonReader.nextName();

            if (name.trim().equalsIgnoreCase(MY_VISIT_PARAM)) {

                this.set_myVisit(new PISExhibitionMyVisitSettings(jsonReader));

            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    public void save(Context applicationContext) {

        SharedPreferences sharedPreferences=applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_PARAM, Context.MODE_PRIVATE);

        // The marker is set before handing off to the section, so even with no my-visit section
        // the next load returns a my-visit object with defaults.
        sharedPreferences.edit().putBoolean(PIS_IS_SAVED_SETTINGS_KEY, true).apply();

        if(get_myVisit()!=null){

            get_myVisit().save(applicationContext);

        }

    }

    public void set_myVisit(PISExhibitionMyVisitSettings _myVisit) {
        this._myVisit = _myVisit;
    }

    @Override
    public String toString() {
        return "PISExhibitionSettings{\n" +
                "    _myVisit=" + _myVisit +
                "}\n";
    }
}
