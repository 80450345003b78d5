/*
 * Holds the note list found under backups_visit in a backup reply.
 */
package com.renvotia.palexpo.backup.io.models.output;

public class ResponseVisitCard {
	public ResponseNote[] notes;
}
