/*
 * Carries one notification id, set when a notification callback log names one.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

public class ParameterEventOnNotification {
	public String id_notif;
}
