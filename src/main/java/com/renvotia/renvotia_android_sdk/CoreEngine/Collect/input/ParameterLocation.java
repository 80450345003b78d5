/*
 * Location holder; the notification callback log sets typeloc to Gps, Beacon or Unknown.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

public class ParameterLocation{
	public String typeloc;
	public String flooralias;
	public int floor;
	public double lat;
	public double _long;
}
