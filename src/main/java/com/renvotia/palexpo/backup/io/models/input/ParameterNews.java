/*
 * Copies one News item into the fields serialised for user notifications, with seen written as 1
 * or 0.
 */
package com.renvotia.palexpo.backup.io.models.input;

import com.renvotia.palexpo.models.user.News;

public class ParameterNews {
	private String client_side_id;
	private int flag_vue;
	private String declenchement;

	public ParameterNews() {
		
	}
	
	public ParameterNews(News newsElement) {
		client_side_id = newsElement.id;
		flag_vue = newsElement.seen ? 1 : 0;
		declenchement = newsElement.dateString;
	}
}
