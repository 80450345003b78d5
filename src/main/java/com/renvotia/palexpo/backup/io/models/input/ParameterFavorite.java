/*
 * Flattens a favourite exhibitor or session Note into the shape Gson serialises, with -1 marking
 * an absent link.
 */
package com.renvotia.palexpo.backup.io.models.input;

import com.renvotia.palexpo.backup.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.models.user.Note;

public class ParameterFavorite {
	private int id_exposant;
	private int id_session;
	private int client_side_id;
	private int flaged;

	public ParameterFavorite(Note favorite) {
		client_side_id = favorite.id;
		
		id_exposant = favorite.getExhibitor() != null ? favorite.getExhibitor().id : BackupDataRequest.EMPTY_ID;
		id_session = favorite.getSession() != null ? favorite.getSession().id : BackupDataRequest.EMPTY_ID;

		// The exhibitor's checked state wins; with neither link flaged stays 0, e.g. an unchecked
		// exhibitor 12 gives id_exposant 12, id_session -1, flaged 0.
		int flagged = 0;
		if (favorite.getExhibitor() != null) {
			flagged = favorite.getExhibitor().isChecked() ? 1 : 0;
		} else if (favorite.getSession() != null) {
			flagged = favorite.getSession().isChecked() ? 1 : 0;
		}

		this.flaged = flagged;
	}
}
