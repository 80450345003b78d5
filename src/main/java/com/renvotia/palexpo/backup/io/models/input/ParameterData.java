/*
 * Root of the backup JSON; Gson writes the visit card under the dossier_visite key.
 */
package com.renvotia.palexpo.backup.io.models.input;

public class ParameterData {
	public ParameterData() {

	}

	public ParameterData(ParameterVisitCard visitCard) {
		dossier_visite = visitCard;
	}

	ParameterVisitCard dossier_visite;
}
