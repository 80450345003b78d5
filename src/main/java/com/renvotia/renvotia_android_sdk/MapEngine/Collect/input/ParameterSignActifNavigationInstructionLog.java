/*
 * Builds a navigation-instruction log payload from the device's Android and advertising ids, the
 * current time in seconds, the bundle id and the default locale's language code. It also takes the
 * current azimuth and, when a position fix is given, the fix's location type, floor alias and
 * coordinates. The POI id and object type are attached only when both are non-blank.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect.input;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input.ParameterLocation;

import java.util.Locale;

import unnamed.AzimuthSensor;
import unnamed.LocationFix;

public class ParameterSignActifNavigationInstructionLog {
    //------ base -----
    public String id_phone;
    public String id_ad;
    /**
     * Seconds since the epoch, rounded to the nearest second: 1500 ms gives 2.
     */
    public int timestamp;
    public String bundle_id;
    //------ environment -----
    public String locale;
    //------ location -----
    /** null (left out of the JSON) when the azimuth is unknown: Gson refuses NaN. */
    public Double orientation;
    /**
     * Null when the constructor receives no position.
     */
    public ParameterLocation location;
    //------ event -----
    public ParameterSignActifEventOnNavigation event_on_navigation;

    public ParameterSignActifNavigationInstructionLog(String bundle_id, LocationFix position, String id_poi, String obj_type) {
        super();

        this.id_phone = PISInfoPhoneFactory.getInstance().getAndroidId();
        this.id_ad = PISInfoPhoneFactory.getInstance().getAdvertisingId();
        this.timestamp = (int)Math.round(System.currentTimeMillis() / 1000.0);
        this.bundle_id = bundle_id;

        // Keeps the whole language code, e.g. "fr".
        this.locale = Locale.getDefault().getLanguage();

        float orientation = AzimuthSensor.getInstance().getAzimuth();

        if (!Float.isNaN(orientation)) {
            this.orientation = Double.valueOf(orientation);
        } else {
            this.orientation = null;
        }

        if (position != null) {
            this.location = new ParameterLocation();

            // Matching is exact and case-sensitive: "GPS" becomes "Gps" and "IBEACON" becomes
            // "Beacon", while "gps" or any other type becomes "Unknown".
            switch (position.get_type()) {
                case "GPS":
                    location.typeloc = "Gps";
                    break;
                case "IBEACON":
                    location.typeloc = "Beacon";
                    break;
                default:
                    location.typeloc = "Unknown";
                    break;
            }

            location.flooralias = position.get_aliasfloor();
            // Latitude comes from the fix's y coordinate and longitude from its x coordinate.
            location.lat = position.get_geoy();
            location._long = position.get_geox();
        } else {
            this.location = null;
        }

        // Both values must be non-null and non-blank: an id_poi of "12" with an obj_type of " "
        // leaves event_on_navigation null.
        if ((id_poi != null) && (obj_type != null) && (!id_poi.isEmpty() && !obj_type.isEmpty()) && (!id_poi.trim().equalsIgnoreCase("") && !obj_type.trim().equalsIgnoreCase(""))) {
            this.event_on_navigation = new ParameterSignActifEventOnNavigation();

            this.event_on_navigation.id_poi = id_poi;
            this.event_on_navigation.obj_type = obj_type;
        }
    }
}
