/*
 * Top highlight colour with the same RGB fields as PISColorSettings, persisted in a private
 * preferences file whose name ends in a top-specific suffix, so it does not share a file with the
 * bottom colour. save stores red, green, blue and a saved marker in one edit. getFromPreferences
 * builds an instance only when that marker is true and otherwise returns null.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class PISExhibitionMyVisitHighlightTopColorSettings extends PISColorSettings {

    protected static String PIS_MAP_ENGINE_EXHIBITION_TOP_COLOR_PARAM = "pisMapEngineExhibitionMyVisitHighLightTopColorConfigPreferencesKey";
    /**
     * Shares its string with the other saved markers, but lives in this class's own file, so
     * setting it does not mark the bottom colour or the container as saved.
     */
    protected static String PIS_IS_SAVED_EXHIBITION_TOP_COLOR_SETTINGS_KEY = "pisIsSettingsSavedKey";

    public PISExhibitionMyVisitHighlightTopColorSettings() {
        super();
    }

    public PISExhibitionMyVisitHighlightTopColorSettings(JsonReader jsonReader, String key) {
        super(jsonReader,key);
    }

    public static PISExhibitionMyVisitHighlightTopColorSettings getFromPreferences(Context applicationContext) {

        PISExhibitionMyVisitHighlightTopColorSettings retval = null;

        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_TOP_COLOR_PARAM, Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean(PIS_IS_SAVED_EXHIBITION_TOP_COLOR_SETTINGS_KEY, false)) {

            retval = new PISExhibitionMyVisitHighlightTopColorSettings();

            // Components absent from the file default to 0 here, unlike the 255, 255, 0 that a new
            // instance starts with.
            retval.set_red(sharedPreferences.getInt(PIS_RED_KEY, 0));
            retval.set_green(sharedPreferences.getInt(PIS_GREEN_KEY, 0));
            retval.set_blue(sharedPreferences.getInt(PIS_BLUE_KEY, 0));

        }

        return retval;
    }


    public void save(Context applicationContext) {

        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_TOP_COLOR_PARAM, Context.MODE_PRIVATE);

        sharedPreferences.edit().putInt(PIS_RED_KEY, get_red())
                .putInt(PIS_GREEN_KEY, get_green())
                .putInt(PIS_BLUE_KEY, get_blue())
                .putBoolean(PIS_IS_SAVED_EXHIBITION_TOP_COLOR_SETTINGS_KEY, true).apply();

    }

}
