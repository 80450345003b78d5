/*
 * Builds a device description log at construction time: identifiers and battery level come from
 * the PISInfoPhoneFactory singleton, OS level and model from android.os.Build, and time zone and
 * language from the defaults. Network hardware addresses are added as well. getListMACAddress
 * walks the network interfaces and collects each readable address with its interface name, and the
 * constructor copies that list into the list_mac_adress array. getMACAddress is a separate lookup
 * that returns one formatted address, optionally for a named interface, and the constructor does
 * not call it.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

import android.annotation.TargetApi;
import android.os.Build;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Log object with the highest level information relative to the device
 * 
 */

public class ParameterInfoDeviceLog {

	public String id_phone;
	public int version;
	public String id_ad;
	public String timestamp;
	public String packagename;
	public int os;
	public String os_version;
	public String phone_model;
	public float battery;
	public String timezone;
	public String language;
	public ParameterInfoDeviceMacAdr[] list_mac_adress;
	
	public ParameterInfoDeviceLog(String packagename) {
		this.id_phone = PISInfoPhoneFactory.getInstance().getAndroidId();
		// Fixed at 1 for every log built here, as is os below.
		this.version = 1;
		this.id_ad = PISInfoPhoneFactory.getInstance().getAdvertisingId();
		// Seconds since the epoch, rounded to the nearest second: 1499 ms gives "1" and 1500 ms
		// gives "2".
		this.timestamp = String.valueOf(Math.round(System.currentTimeMillis() / 1000.0));
				
		this.packagename = packagename;
		this.os = 1;
		// API level as text, so an SDK_INT of 23 becomes "23".
		this.os_version = 	String.valueOf(android.os.Build.VERSION.SDK_INT);
		this.phone_model = android.os.Build.MODEL;
		this.battery = PISInfoPhoneFactory.getInstance().getBatteryLevel();
		
		this.timezone = TimeZone.getDefault().getID();
		this.language = Locale.getDefault().getLanguage();
		
		// Copied entry by entry so the array keeps the order in which the interfaces were found.
		ArrayList<ParameterInfoDeviceMacAdr> listparam =  ParameterInfoDeviceLog.getListMACAddress();
		if (listparam != null){
			this.list_mac_adress = new ParameterInfoDeviceMacAdr[listparam.size()];
			for (int i = 0 ; i < listparam.size() ; i++){
				this.list_mac_adress[i] = listparam.get(i);
			}
		}
	}
	
	/**
	 * Skips any interface whose getHardwareAddress returns null, which it does when there is no
	 * address or it cannot be read. A zero-length address is kept as an empty string. If
	 * enumeration fails at once, the list comes back empty.
	 */
	public static ArrayList<ParameterInfoDeviceMacAdr> getListMACAddress()
    {
		ArrayList<ParameterInfoDeviceMacAdr> listMacAdrress = new ArrayList<ParameterInfoDeviceMacAdr>();
	    try {
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (Object obj:interfaces)
		    {
		    	
	    		NetworkInterface intf =(NetworkInterface) obj;
	            byte[] mac = intf.getHardwareAddress();
	            if (mac != null) {
	            	ParameterInfoDeviceMacAdr adr = new ParameterInfoDeviceMacAdr();
	            	adr.interface_name = intf.getName();
	                StringBuilder buf = new StringBuilder();
	                // Each byte becomes two uppercase hex digits plus a colon, then the trailing
	                // colon is removed: bytes 0x0A and 0x1B give "0A:1B".
	                for (int idx=0; idx<mac.length; idx++)
	                  buf.append(String.format("%02X:", mac[idx]));       
	                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	                adr.mac_adress = buf.toString();
	                listMacAdrress.add(adr);
	            }
		    }
		} catch (Exception e) {
			// keep the addresses read so far
		}
	    
	    return listMacAdrress;
    }
	
	/**
	 * Get the address MAc of the device
	 * @param intf_name Name of the interface aimed to be read (can be null to get the first has address)
	 * @return the mac address read on the device
	 */
	@TargetApi(9) 
	public static String getMACAddress(String intf_name)
    {
	    try {
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (Object obj:interfaces)
		    {
		    	NetworkInterface intf =(NetworkInterface) obj;
		        // With a name given, only interfaces matching it (ignoring case) are read; with
		        // null, the first interface yielding a non-empty address wins.
		        if (intf_name != null && !intf.getName().equalsIgnoreCase(intf_name)) continue;
		        byte[] mac = intf.getHardwareAddress();
		        if (mac != null) {
		        	StringBuilder buf = new StringBuilder();
		        	for (int idx=0; idx<mac.length; idx++)
		        	  buf.append(String.format("%02X:", mac[idx]));       
		        	if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
		        	String mac_str = buf.toString();
		        	if (!mac_str.equals(""))
		        		return mac_str;
		        }
		    }
		} catch (Exception e) {
			// Failure and no match both yield an empty string, so callers cannot tell them apart.
			return "";
		}
	    
	    return "";
    }
}
