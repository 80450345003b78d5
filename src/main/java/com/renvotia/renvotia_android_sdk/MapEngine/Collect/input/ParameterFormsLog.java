/*
 * Builds a forms log payload from the device's Android and advertising ids, the current time in
 * seconds, the package name, a fixed os value of 1 and an event id. When the forms factory is
 * initialized, each stored value of the form "type:value" becomes a typed text or boolean entry in
 * the data list; values of any other shape or type are dropped.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect.input;

import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.PISDynamicFormsFactory;

import java.util.ArrayList;
import java.util.Map;

public class ParameterFormsLog {
    //------ base -----
    public String id_phone;
    public String id_ad;
    /**
     * Seconds since the epoch, rounded to the nearest second.
     */
    public int timestamp;
    public String packagename;
    public int os;
    //------ event -----
    public String id_event;
    //------ data -----
    public ArrayList<Object> data;

    public ParameterFormsLog(String packagename, String id_event) {
        super();

        this.id_phone = PISInfoPhoneFactory.getInstance().getAndroidId();
        this.id_ad = PISInfoPhoneFactory.getInstance().getAdvertisingId();
        // Dividing by 1000.0 keeps the fraction for rounding: 1500 ms gives 1.5, which rounds to
        // 2.
        this.timestamp = (int)Math.round(System.currentTimeMillis() / 1000.0);
        this.packagename = packagename;
        this.os = 1;

        this.id_event = id_event;

        if (PISDynamicFormsFactory.getInstance().is_initialized()) {
            this.data = new ArrayList<Object>();

            Map<String, ?> values = PISDynamicFormsFactory.getInstance().get_values();

            for (String key : values.keySet())
            {
                Log.d("TEST1", key + ":" + values.get(key));

                // Values that are not Strings are skipped.
                if (values.get(key) instanceof String) {
                    String strValueType = (String)values.get(key);

                    // values are stored as "type:value"
                    if ((strValueType != null) && (strValueType.trim().length() > 0)) {
                        // Exactly two parts are needed: "text:a:b" splits into three and is
                        // dropped, and "text:" becomes just ["text"], since split removes trailing
                        // empty strings.
                        String[] valItems = strValueType.split(":");

                        if ((valItems != null) && (valItems.length == 2)) {
                            // The type prefix is matched against the factory's constants ignoring
                            // case; an unknown prefix is dropped.
                            if (valItems[0].equalsIgnoreCase(PISDynamicFormsFactory.TYPE_TEXT)) {
                                this.data.add(new ParameterFormsValueTEXT(key, valItems[1]));
                            } else if (valItems[0].equalsIgnoreCase(PISDynamicFormsFactory.TYPE_BOOLEAN)) {
                                if (valItems[1] != null) {
                                    // Boolean.valueOf is true only for "true" in any case; "yes"
                                    // or "1" become false.
                                    this.data.add(new ParameterFormsValueBOOLEAN(key, Boolean.valueOf(valItems[1])));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
