/*
 * Groups the top and bottom highlight colours, both null by default, and leaves their parsing and
 * storage to the two colour classes. JSON input is an object with optional top and bottom members,
 * each parsed by a nested colour constructor on the same reader. Persistence spans three private
 * files: this class keeps only a saved marker in its own file, while each colour saves to and
 * loads from its own. So either colour may come back null even when the container is found.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class PISExhibitionMyVisitHighlightColorsSettings {

    private static String TAG=PISExhibitionMyVisitHighlightColorsSettings.class.getSimpleName();
    protected static String  PIS_MAP_ENGINE_EXHIBITION_MY_VISIT_HIGHTLIGHT_COLOR_PARAM="pisMapEngineExhibitionMyVisitHighLightColorsConfigPreferencesKey";
    protected static String PIS_IS_SAVED_HIGHTLIGHT_COLOR_SETTINGS_KEY="pisIsSettingsSavedKey";
    protected static String BOTTOM_PARAM="bottom";
    protected static String TOP_PARAM="top";

    private PISExhibitionMyVisitHighlightBottomColorSettings _bottom;
    private PISExhibitionMyVisitHighlightTopColorSettings _top;

    public PISExhibitionMyVisitHighlightColorsSettings(){

        resetToDefaults();
    }

    /**
     * A null reader gives an object with both colours null. An IOException raised here is logged
     * and swallowed, keeping whatever colours were parsed before it.
     */
    public PISExhibitionMyVisitHighlightColorsSettings(JsonReader jsonReader){

        resetToDefaults();

        if(jsonReader!=null){

            try {

                readSettingsParam(jsonReader);
            }catch(IOException e){

                Log.e("PI (intern)",TAG+":problem to parse Location' settings: "+e.getMessage());

            }


        }
    }

    /**
     * Copies the colour references, not the colours, so changing a colour object through the copy
     * also changes it in copy_me.
     */
    public PISExhibitionMyVisitHighlightColorsSettings(PISExhibitionMyVisitHighlightColorsSettings copy_me){

        resetToDefaults();
        if(copy_me!=null) {

            set_bottom(copy_me.get_bottom());
            set_top(copy_me.get_top());
        }

    }

    private void resetToDefaults() {

        set_top(null);
        set_bottom(null);
    }

    public static  PISExhibitionMyVisitHighlightColorsSettings  getFromPreferences(Context applicationContext){


        PISExhibitionMyVisitHighlightColorsSettings retval=null;

        // A null context yields null instead of throwing.
        if(applicationContext!=null) {

            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_MY_VISIT_HIGHTLIGHT_COLOR_PARAM, Context.MODE_PRIVATE);

            if (sharedPreferences.getBoolean(PIS_IS_SAVED_HIGHTLIGHT_COLOR_SETTINGS_KEY, false)) {

                retval = new PISExhibitionMyVisitHighlightColorsSettings();

                // Each colour checks its own saved marker, so this is null when that colour was
                // never saved.
                retval.set_bottom(PISExhibitionMyVisitHighlightBottomColorSettings.getFromPreferences(applicationContext));

                retval.set_top(PISExhibitionMyVisitHighlightTopColorSettings.getFromPreferences(applicationContext));

            }
        }

        return retval;
    }

    public PISExhibitionMyVisitHighlightBottomColorSettings get_bottom() {
        return _bottom;
    }

    public PISExhibitionMyVisitHighlightTopColorSettings get_top() {
        return _top;
    }

    public  void readSettingsParam(JsonReader jsonReader) throws IOException {

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {

            String name=jsonReader.nextName();

            if (name.trim().equalsIgnoreCase(TOP_PARAM)) {

                // The colour constructor reads the nested object and its closing brace from this
                // same reader, leaving it at the next member. Its own IOExceptions are logged
                // inside it and not rethrown here.
                this.set_top(new PISExhibitionMyVisitHighlightTopColorSettings(jsonReader,TOP_PARAM));
            } else if (name.trim().equalsIgnoreCase(BOTTOM_PARAM)) {

                this.set_bottom(new PISExhibitionMyVisitHighlightBottomColorSettings(jsonReader,BOTTOM_PARAM));
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }


    public void save(Context applicationContext) {


        SharedPreferences sharedPreferences=applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_MY_VISIT_HIGHTLIGHT_COLOR_PARAM, Context.MODE_PRIVATE);

        // The marker is written even when both colours are null, so a later load returns a
        // container whose colours are both null.
        sharedPreferences.edit().putBoolean(PIS_IS_SAVED_HIGHTLIGHT_COLOR_SETTINGS_KEY, true).apply();

        if(get_bottom()!=null){

            get_bottom().save(applicationContext);

        }

        if(get_top()!=null){

            get_top().save(applicationContext);

        }
    }

    public void set_bottom(PISExhibitionMyVisitHighlightBottomColorSettings _bottom) {
        this._bottom = _bottom;
    }

    public void set_top(PISExhibitionMyVisitHighlightTopColorSettings _top) {
        this._top = _top;
    }

    @Override
    public String toString() {
        return "PISExhibitionMyVisitHighlightColorsSettings{" +
                "\nbottom=" + _bottom +
                ",\ntop=" + _top +
                '}';
    }
}
