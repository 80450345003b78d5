package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;

import java.util.Locale;

import unnamed.AzimuthSensor;
import unnamed.LocationFix;

/**
 * Log object with location information when a notification is received and the associated behavior
 */
public class ParameterNotificationCallBackLog {

	//Mandatory fields
	public String id_phone;
	public String id_ad;
	public int timestamp;	
	public String bundle_id;
	public String locale;
	/** null (left out of the JSON) when the azimuth is unknown: Gson refuses NaN. */
	public Double orientation;
	
	//Optional fields
	public ParameterLocation location;	
	public ParameterEventOnNotification event_on_geonotif;

	/**
	 * @param bundle_id Bundle id corresponding to the notification received
	 * @param pisLocationFix Device location
	 * @param singleNotifId Notification Id
	 */
	public ParameterNotificationCallBackLog(String bundle_id, LocationFix pisLocationFix, String singleNotifId) {
		//Mandatory fields
		this.id_phone = PISInfoPhoneFactory.getInstance().getAndroidId();
		this.id_ad = PISInfoPhoneFactory.getInstance().getAdvertisingId();	
		// Seconds since the epoch, rounded, then narrowed to int.
		this.timestamp = (int)Math.round(System.currentTimeMillis()/1000.0);					
		this.bundle_id = bundle_id;
		// Keeps the whole language code, e.g. "fr".
		this.locale = Locale.getDefault().getLanguage();
		double currentAverageAzimuth = (double) AzimuthSensor.getInstance().getAzimuth();
	    if (!Double.isNaN(currentAverageAzimuth)){
	    	this.orientation  = Double.valueOf(currentAverageAzimuth); 
	    }
	    else{
	    	this.orientation  = null;
	    }
	    
	    //Optional fields		
		//Location
		if (pisLocationFix != null){
			this.location = new ParameterLocation();
			
			// Only "GPS" and "IBEACON" are mapped. Any other type is logged as "Unknown", and a
			// null type throws NullPointerException in the string switch.
			switch(pisLocationFix.get_type()){
				case "GPS":
					this.location.typeloc = "Gps";
					break;
				case "IBEACON":
					this.location.typeloc = "Beacon";
					break;	
				default:
					this.location.typeloc = "Unknown";
					break;
			}
			
			// floor is not set here and keeps its default of 0.
			this.location.flooralias = pisLocationFix.get_aliasfloor();
			this.location.lat = pisLocationFix.get_geoy();
			this.location._long = pisLocationFix.get_geox();
		}
		else{
			this.location = null;
		}
		
		//Event on geonotif
		if (singleNotifId != null && !singleNotifId.isEmpty() && !singleNotifId.trim().equalsIgnoreCase("")){
			this.event_on_geonotif = new ParameterEventOnNotification();
			this.event_on_geonotif.id_notif = singleNotifId;
		}		
	}
}
