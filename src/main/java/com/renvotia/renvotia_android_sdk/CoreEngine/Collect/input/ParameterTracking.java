/*
 * Flattens one ActionRecord into six strings: the action type, the write time in whole seconds,
 * and the type and id of both object and target.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input;

import unnamed.ActionRecord;

public class ParameterTracking {
	private String type_action;
	private String tm_ecriture;
	private String type_object;
	private String id_object;
	private String type_target;
	private String id_target;
		
	public ParameterTracking() {
		
	}
	
	public ParameterTracking(ActionRecord actionRecord) {
		this.type_action = actionRecord.getActionType();
		// Integer division truncates, so a write time of 1999 ms gives "1".
		this.tm_ecriture = String.valueOf(actionRecord.getWriteTime().getTime()/1000);
		this.type_object = actionRecord.getObjectType();
		this.id_object = actionRecord.getObjectId();
		this.type_target = actionRecord.getTargetType();
		this.id_target = actionRecord.getTargetId();	
	}
}
