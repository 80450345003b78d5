/*
 * Receives which answer closed an EmbeddedDialog, once its exit animation ends.
 */
package com.renvotia.palexpo.views;

public interface EmbeddedDialogCallback {
	public void onPositiveButtonClicked();
	public void onNegativeButtonClicked();
}
