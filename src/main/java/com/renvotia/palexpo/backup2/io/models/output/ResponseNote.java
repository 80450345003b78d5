/*
 * A note read back from the backup reply, with its kind, id, text and file names.
 */
package com.renvotia.palexpo.backup2.io.models.output;

public class ResponseNote {
	public String type;
	public int id_note;
	public String desc_note;

	public String image_filename;
	public String record_filename;
	/**
	 * Exact, case-sensitive match on type, which must be non-null.
	 */
	public boolean hasAudio() {
		return type.equals("AUDIO");
	}

	public boolean hasPicture() {
		return type.equals("PICTURE");
	}
}
