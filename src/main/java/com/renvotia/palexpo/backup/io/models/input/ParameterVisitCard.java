/*
 * Builds the visit card payload from the raw note, favourite and notification arrays, wrapping
 * each element in its JSON parameter type.
 */
package com.renvotia.palexpo.backup.io.models.input;

import android.util.Log;

import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.Note;

public class ParameterVisitCard {

	private static String LOG_TAG = ParameterVisitCard.class.getSimpleName();

	int id_doss_visite;
	String id_phone;
	int client_side_id;

	public ParamterNote[] notes;
	ParameterFavorite[] favorites;
	ParameterNews[] user_notifications;

	public ParameterVisitCard() {

	}

	/**
	 * Only notes may be null; a null exposants, sessions or users_notifications array throws here,
	 * and createDataSaveBackup catches it.
	 */
	public ParameterVisitCard(int idVisitCard, String idDevice, Note[] notes,
			Note[] exposants, Note[] sessions, News[] users_notifications) {
		client_side_id = idVisitCard;
		id_phone = idDevice;

		// Notes
		if (notes != null) {
			this.notes = new ParamterNote[notes.length];
			for (int i = 0; i < notes.length; i++) {
				Note note = notes[i];
				this.notes[i] = new ParamterNote(note);
			}
		} else {
			Log.d(LOG_TAG, "notes vide");
		}

		// Favoris
		this.favorites = new ParameterFavorite[exposants.length + sessions.length];
		for (int i = 0; i < exposants.length; i++) {
			Note favorite = exposants[i];
			this.favorites[i] = new ParameterFavorite(favorite);
		}
		for (int i = 0; i < sessions.length; i++) {
			Note favorite = sessions[i];
			// Sessions follow exhibitors in one array: with 2 exhibitors and 3 sessions the array
			// holds 5 entries, sessions at indexes 2 to 4.
			this.favorites[exposants.length + i] = new ParameterFavorite(
					favorite);
		}

		// Notifications
		this.user_notifications = new ParameterNews[users_notifications.length];
		for (int i = 0; i < users_notifications.length; i++) {
			News newsElement = users_notifications[i];
			this.user_notifications[i] = new ParameterNews(newsElement);
		}

	}
}
