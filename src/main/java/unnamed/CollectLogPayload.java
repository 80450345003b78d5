/*
 * Gathers the fields of one collect-log event for Gson to turn into JSON. The constructor reads
 * device ids from PISInfoPhoneFactory, the clock, the default locale and the AzimuthSensor
 * reading, and it copies the optional location fix and notification id. Gson drops null fields by
 * default, so a missing fix or notification id removes that object from the payload.
 */
package unnamed;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input.ParameterEventOnNotification;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input.ParameterLocation;

import java.util.Locale;

public class CollectLogPayload {
    public String eventType;
    public String phoneIdentifier;
    public String phoneInfo;
    public int timestamp;
    /** The azimuth; null (left out of the JSON) when unknown: Gson refuses NaN. */
    public Double accuracy;
    public String language;
    public ParameterLocation location;
    public ParameterEventOnNotification notification;

    public CollectLogPayload(String eventType, final LocationFix position, final String notificationId) {
        this.eventType = eventType;
        this.phoneIdentifier = PISInfoPhoneFactory.getInstance().getAndroidId();
        this.phoneInfo = PISInfoPhoneFactory.getInstance().getAdvertisingId();
        // Seconds since the epoch, rounded to the nearest second: 1500 ms gives 1.5, which rounds
        // to 2.
        this.timestamp = (int) Math.round(System.currentTimeMillis() / 1000.0);
        // Keeps the whole language code, e.g. "fr".
        this.language = Locale.getDefault().getLanguage();


        float accuracyf = AzimuthSensor.getInstance().getAzimuth();
        if (!Float.isNaN(accuracyf)) {
            this.accuracy = Double.valueOf(accuracyf);
        } else {
            this.accuracy = null;
        }

        // Latitude comes from the fix's y coordinate and longitude from its x; the sender renames
        // the _long key to "long" after serialization.
        if (position != null) {
            this.location = new ParameterLocation();
            this.location.typeloc = position.get_type();
            this.location.flooralias = position.get_aliasfloor();
            this.location.lat = position.get_geoy();
            this.location._long = position.get_geox();
            this.location.floor = position.get_floor();

        } else {
            this.location = null;
        }


        // A notification object is made only for an id with at least one non-blank character;
        // null, "" or "  " leave notification null, so it is left out of the JSON.
        if (notificationId != null) {
            if (!notificationId.isEmpty()) {
                if (!notificationId.trim().equalsIgnoreCase("")) {
                    this.notification = new ParameterEventOnNotification();
                    this.notification.id_notif = notificationId;
                }
            }
        }
    }
}
