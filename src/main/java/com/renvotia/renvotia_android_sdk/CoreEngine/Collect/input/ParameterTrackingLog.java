/*
 * Groups the phone and advertising ids with one ParameterTracking per ActionRecord, in list order.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

import java.util.ArrayList;

import unnamed.ActionRecord;

/**
 * Log object with the tracking records of the device
 */
public class ParameterTrackingLog {
	ParameterTrackingLog() {
		
	}
	
	String id_phone;
	String id_ad;
	public ParameterTracking[] tracklogs;
	
	public ParameterTrackingLog( String id_phone, String id_ad, ArrayList<ActionRecord> tracklogs) {
		this.id_phone = id_phone;
		this.id_ad = id_ad;
		// The list must be non-null; an empty list gives an empty array.
		this.tracklogs = new ParameterTracking[tracklogs.size()];
		for(int i=0; i<tracklogs.size(); i++) {
			this.tracklogs[i] = new ParameterTracking(tracklogs.get(i));
		}
	}
}
