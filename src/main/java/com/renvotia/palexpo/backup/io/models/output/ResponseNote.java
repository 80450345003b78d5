/*
 * Per-note entry of a backup reply, telling which media links the server returned for a note id.
 */
package com.renvotia.palexpo.backup.io.models.output;

import com.renvotia.palexpo.utils.Utils;

public class ResponseNote {
	public int id_note;
	public String lien_audio;
	public String lien_image;

	public boolean hasAudio()
	{
		return !Utils.isEmptyString(lien_audio);
	}

	public boolean hasPicture()
	{
		return !Utils.isEmptyString(lien_image);
	}
}
