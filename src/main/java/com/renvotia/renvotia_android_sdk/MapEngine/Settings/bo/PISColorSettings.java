/*
 * Stores one RGB colour as three ints, yellow (255, 255, 0) by default. The colour is filled from
 * a JSON object with the fields r, g and b, or set directly, and get_intColor packs it into an
 * Android colour int. Subclasses add their own preferences storage on top of these fields and
 * keys.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class PISColorSettings {

    private static String TAG=PISColorSettings.class.getSimpleName();

    protected static String PIS_RED_KEY="pisRedKey";
    protected static String PIS_GREEN_KEY="pisGreenKey";
    protected static String PIS_BLUE_KEY="pisBlueKey";

    protected static String RED_PARAM="r";
    protected static String GREEN_PARAM="g";
    protected static String BLUE_PARAM="b";


    private int _red;
    private int _green;
    private int _blue;

    public PISColorSettings(){

        resetToDefaults();
    }

    /**
     * key is used only in the error log message. On an IOException, the components parsed so far
     * are kept and the rest stay at the defaults.
     */
    public PISColorSettings(JsonReader jsonReader,String key){

        resetToDefaults();
        if(jsonReader!=null){

            try {

                readSettingsParam(jsonReader);


            }catch(IOException e){

                Log.e("PI (intern)",TAG+ ": error parse json:" +key);

            }

        }
    }
    /**
     * Gives a remainder that is not negative for a positive divisor. Java's % keeps the sign of
     * the dividend, so -1 % 256 is -1, and adding 256 gives 255; 300 gives 44.
     */
    private int modulo(int dividende,int diviseur){

        int retval=dividende%diviseur;

        if(retval<0){

            retval+=diviseur;

        }

        return retval;

    }

    private void resetToDefaults() {

        set_red(255);
        set_green(255);
        set_blue(0);
    }


    public int get_blue() {
        return _blue;
    }

    public int get_green() {
        return _green;
    }

    /**
     * Color.rgb sets alpha to 255, so the default yellow packs to 0xFFFFFF00. The setters and the
     * preference loaders do not wrap their values, so only JSON input is forced into 0..255.
     */
    public int get_intColor(){

        return Color.rgb(get_red(),get_green(),get_blue());
    }
    public int get_red() {
        return _red;
    }

    public void readSettingsParam(JsonReader jsonReader) throws IOException{

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {

            String name=jsonReader.nextName();

            if (name.trim().equalsIgnoreCase(RED_PARAM)) {
                this.set_red(modulo(jsonReader.nextInt(),256));
            } else if (name.trim().equalsIgnoreCase(GREEN_PARAM)) {
                this.set_green(modulo(jsonReader.nextInt(), 256));
            } else if (name.trim().equalsIgnoreCase(BLUE_PARAM)) {
                this.set_blue(modulo(jsonReader.nextInt(), 256));
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    public void set_blue(int _blue) {
        this._blue = _blue;
    }

    public void set_green(int _green) {
        this._green = _green;
    }

    public void set_red(int _red) {
        this._red = _red;
    }

    @Override
    public String toString() {
        return "PISColorSettings{" +
                "\nred=" + _red +
                ",\ngreen=" + _green +
                ",\nblue=" + _blue +
                '}';
    }
}
