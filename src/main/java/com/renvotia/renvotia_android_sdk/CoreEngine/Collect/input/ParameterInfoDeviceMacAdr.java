package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

/**
 * Object representing the MAC Adress parameter for a PIS Device identification
 */
public class ParameterInfoDeviceMacAdr{
	/**
	 * Interface name paired with its address in "0A:FF:..." form.
	 */
	public String interface_name;
	public String mac_adress;
}
