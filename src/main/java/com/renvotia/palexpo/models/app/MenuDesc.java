/*
 * Holds one menu entry read from JSON: a name, an integer order, a key string and an icon. The
 * JsonReader constructor starts from init's defaults and lets readMenuDescsParam overwrite
 * whichever keys the object contains. get_label turns the key string into display text through the
 * app's string resources.
 */
package com.renvotia.palexpo.models.app;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.renvotia.palexpo.models.congress.Entity;

import java.io.IOException;

public class MenuDesc {

    private static String LOG_TAG = MenuDesc.class.getSimpleName();

    protected static String nameJsonKey = "name";
    protected static String orderJsonKey = "order";
    protected static String keyStringJsonKey = "keystring";
    protected static String iconJsonKey = "icon";

    private String _name;
    private int _order;
    private String _keyString;
    private String _icon;

    /**
     * Gives every field a value, so keys missing from the JSON object leave Entity.EMPTY_STRING or
     * 0 rather than null.
     */
    private void init(){
        set_name(Entity.EMPTY_STRING);
        set_icon(Entity.EMPTY_STRING);
        set_order(0);
        set_keyString(Entity.EMPTY_STRING);
    }

    public MenuDesc() {
        super();
        init();
    }

    public MenuDesc(JsonReader aReader){
        super();
        init();
        // A read error is only logged, so a partly filled entry is still handed back to the
        // caller.
        if (aReader != null){
            try {
                readMenuDescsParam(aReader);
            } catch (IOException e) {
                Log.e("PI (intern)", LOG_TAG + ":problem to parse Menu description: " + e.getMessage());
            }
        }
    }

    /**
     * Reads exactly one object. Keys are trimmed and compared case-insensitively, so " Order "
     * matches, and unknown keys are skipped so the reader ends just past the object.
     */
    public void readMenuDescsParam(JsonReader aReader) throws IOException {
        aReader.beginObject();
        while (aReader.hasNext()) {
            String name = aReader.nextName();
            if (name.trim().equalsIgnoreCase(nameJsonKey)) {
                set_name(aReader.nextString());
            } else if (name.trim().equalsIgnoreCase(orderJsonKey)) {
                set_order(aReader.nextInt());
            } else if (name.trim().equalsIgnoreCase(keyStringJsonKey)) {
                set_keyString(aReader.nextString());
            } else if (name.trim().equalsIgnoreCase(iconJsonKey)) {
                set_icon(aReader.nextString());
            }
            else {
                aReader.skipValue();
            }
        }
        aReader.endObject();
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public int get_order() {
        return _order;
    }

    public void set_order(int _order) {
        this._order = _order;
    }

    public String get_keyString() {
        return _keyString;
    }

    /**
     * Looks up the key string as the name of a string resource in the app's package. getIdentifier
     * returns 0 when none exists, and then, as with a null context, the key string itself is
     * returned.
     */
    public String get_label(Context aContext){
        String lRes = get_keyString();

        if (aContext != null){
            String lPackageName = aContext.getPackageName();
            int lResId = aContext.getResources().getIdentifier(get_keyString(), "string", lPackageName);

            if (lResId != 0) {
                lRes = aContext.getString(lResId);
            }
        }
        return lRes;
    }

    public void set_keyString(String _keyString) {
        this._keyString = _keyString;
    }

    public String get_icon() {
        return _icon;
    }

    public void set_icon(String _icon) {
        this._icon = _icon;
    }
}
