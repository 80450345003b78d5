/*
 * Holds the my-visit options of an exhibition: highlight colours, an upload switch and URL, and a
 * list of integer reset versions. JSON input fills all four, with the colours parsed by
 * PISExhibitionMyVisitHighlightColorsSettings and the versions read from an array. Preferences
 * keep only the URL, the upload switch and a saved marker in one private file, and the colours are
 * saved to their own files. Reset versions loaded from preferences are therefore the empty default
 * list.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PISExhibitionMyVisitSettings {

    private static String TAG=PISExhibitionMyVisitSettings.class.getSimpleName();
    /**
     * Same file-name suffix and same saved-marker key as PISExhibitionSettings, so both classes
     * read and write one preferences file, and saving either one sets the marker the other checks.
     */
    protected static String  PIS_MAP_ENGINE_EXHIBITION_MY_VISIT_PARAM="pisMapEngineExhibitionConfigPreferencesKey";
    protected static String PIS_IS_SAVED_SETTINGS_KEY="pisIsSettingsSavedKey";
    protected static String PIS_UPLOAD_ENABLED_KEY="pisUploadEnabledKey";
    protected static String PIS_UPLOAD_URL_KEY="pisUploadUrlKey";
    protected static String PIS_MY_VISIT_RESET_VERSIONS_KEY="pismyVisitResetVersionsKey";
    protected static String HIGHLIGHT_COLORS_PARAM="HighLightColors";
    protected static String UPLOAD_ENABLED_PARAM="uploadEnabled";
    protected static String UPLOAD_URL_PARAM="uploadUrl";
    protected static String MY_VISIT_RESET_VERSIONS_PARAM="myVisitResetVersions";

    private PISExhibitionMyVisitHighlightColorsSettings _highLightColor;
    private boolean _uploadEnabled;
    private String _uploadUrl;
    private List<Integer> _myVisitResetVersions;



    public PISExhibitionMyVisitSettings(){

        resetToDefaults();
    }

    /**
     * Parses the reader's next JSON object. An IOException is logged and not rethrown, leaving the
     * fields already parsed set and the rest at their defaults.
     */
    public PISExhibitionMyVisitSettings(JsonReader jsonReader){

        resetToDefaults();

        if(jsonReader!=null){

            try {


                readSettingsParam(jsonReader);


            }catch(IOException e){

                Log.e("PI (intern)",TAG+":problem to parse Exhibition MyVisit settings: "+e.getMessage());

            }


        }
    }
    /**
     * The highlight colours and the versions list are shared with copy_me, not duplicated, so a
     * version added through either object shows in both.
     */
    public PISExhibitionMyVisitSettings(PISExhibitionMyVisitSettings copy_me){

        resetToDefaults();
        if(copy_me!=null) {

            set_highLightColor(copy_me.get_highLightColor());
            set_uploadEnabled(copy_me.is_uploadEnabled());
            set_uploadUrl(copy_me.get_uploadUrl());
            set_myVisitResetVersions(copy_me.get_myVisitResetVersions());
        }

    }

    private void resetToDefaults() {

        set_highLightColor(null);
        set_uploadUrl(null);
        set_uploadEnabled(false);
        // A fresh empty list keeps get_myVisitResetVersions from returning null after
        // construction, unless a caller later sets null.
        set_myVisitResetVersions(new LinkedList<Integer>());
    }

    public static PISExhibitionMyVisitSettings getFromPreferences(Context applicationContext){


        PISExhibitionMyVisitSettings retval=null;

        if(applicationContext!=null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_MY_VISIT_PARAM, Context.MODE_PRIVATE);

            if (sharedPreferences.getBoolean(PIS_IS_SAVED_SETTINGS_KEY, false)) {

                retval = new PISExhibitionMyVisitSettings();

                // A missing URL reads back as null and a missing switch as false.
                retval.set_uploadUrl(sharedPreferences.getString(PIS_UPLOAD_URL_KEY, null));
                retval.set_uploadEnabled(sharedPreferences.getBoolean(PIS_UPLOAD_ENABLED_KEY, false));

                // Colours come from their own files and are null when those were never saved.
                retval.set_highLightColor(PISExhibitionMyVisitHighlightColorsSettings.getFromPreferences(applicationContext));

            }
        }


        return retval;
    }

    public PISExhibitionMyVisitHighlightColorsSettings get_highLightColor() {
        return _highLightColor;
    }

    public List<Integer> get_myVisitResetVersions() {
        return _myVisitResetVersions;
    }

    public String get_uploadUrl() {
        return _uploadUrl;
    }

    public boolean is_uploadEnabled() {
        return _uploadEnabled;
    }

    public void readSettingsParam(JsonReader jsonReader) throws IOException{

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {

            String name=jsonReader.nextName();

            if (name.trim().equalsIgnoreCase(HIGHLIGHT_COLORS_PARAM)) {
                this.set_highLightColor(new PISExhibitionMyVisitHighlightColorsSettings(jsonReader));
            } else if (name.trim().equalsIgnoreCase(UPLOAD_ENABLED_PARAM)) {
                this.set_uploadEnabled(jsonReader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(UPLOAD_URL_PARAM)) {
                this.set_uploadUrl(jsonReader.nextString());
            } else if (name.trim().equalsIgnoreCase(MY_VISIT_RESET_VERSIONS_PARAM)) {

                // The parsed list is copied into a new LinkedList that replaces any earlier list
                // instead of adding to it; for example, the member [3, 5] yields the list 3, 5.
                this.set_myVisitResetVersions(new LinkedList<>(readVersions(jsonReader)));

            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }


    /**
     * Expects the reader at the opening bracket of an array of integers. An empty array gives an
     * empty list, and an element that is not an integer makes nextInt throw.
     */
    private List<Integer> readVersions(JsonReader jsonReader) throws IOException {

        List<Integer> retval=new LinkedList<Integer>();
        jsonReader.beginArray();

        while(jsonReader.hasNext()){

            retval.add(jsonReader.nextInt());
        }

        jsonReader.endArray();

        return retval;
    }


    public void save(Context applicationContext) {

        if(applicationContext!=null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_EXHIBITION_MY_VISIT_PARAM, Context.MODE_PRIVATE);

            // The versions list is not written, so getFromPreferences cannot restore it.
            sharedPreferences.edit().putString(PIS_UPLOAD_URL_KEY, get_uploadUrl())
                    .putBoolean(PIS_UPLOAD_ENABLED_KEY, is_uploadEnabled())
                    .putBoolean(PIS_IS_SAVED_SETTINGS_KEY, true).apply();

            // Colours are saved only when present; absent colours leave their files untouched, so
            // colours saved earlier can still be loaded later.
            if(get_highLightColor()!=null){

                get_highLightColor().save(applicationContext);

            }
        }
    }

    public void set_highLightColor(PISExhibitionMyVisitHighlightColorsSettings _highLightColor) {
        this._highLightColor = _highLightColor;
    }

    public void set_myVisitResetVersions(List _myVisitResetVersions) {
        this._myVisitResetVersions = _myVisitResetVersions;
    }

    public void set_uploadEnabled(boolean _uploadEnabled) {
        this._uploadEnabled = _uploadEnabled;
    }

    public void set_uploadUrl(String _uploadUrl) {
        this._uploadUrl = _uploadUrl;
    }

    @Override
    public String toString() {
        return "PISExhibitionMyVisitSettings{" +
                "\n_highLightColor=" + _highLightColor +
                ",\n _uploadEnabled=" + _uploadEnabled +
                ",\n _uploadUrl='" + _uploadUrl + '\'' +
                ",\n _myVisitResetVersions=" + _myVisitResetVersions +
                '}';
    }
}
