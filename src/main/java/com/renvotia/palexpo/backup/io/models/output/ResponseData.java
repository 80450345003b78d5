package com.renvotia.palexpo.backup.io.models.output;

/**
 * This class is responsible for the responses of backup data.
 * 
 */
public class ResponseData {
	/**
	 * Field names must match the JSON keys, because Gson maps them by name.
	 */
	public ResponseVisitCard backups_visit;
	public String date;
}
