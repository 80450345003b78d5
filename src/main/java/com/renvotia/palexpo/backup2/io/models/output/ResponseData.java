/*
 * Gson target for the backup reply; any absent key leaves its field null.
 */
package com.renvotia.palexpo.backup2.io.models.output;

public class ResponseData {
	public String date;
	public ResponseVisitCard backups_visit;
}
