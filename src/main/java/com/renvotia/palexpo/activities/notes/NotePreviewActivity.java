/*
 * Shows an existing Note read-only on top of NoteCreateActivity's screen. restoreState loads the
 * note by id from User and builds file URIs for its picture and audio names. paintViews fills in
 * the description and hides the editing controls. A tap on the media wrapper opens the attachment
 * in an external viewer, and the back key goes through forceOnBack.
 */
package com.renvotia.palexpo.activities.notes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;

import java.io.File;

public class NotePreviewActivity extends NoteCreateActivity {

	private static final String TAG = NotePreviewActivity.class.getSimpleName();

	private static final String ARGS_NOTE_ID = "ARGS_NOTE_ID";

	private Note mNote;

	/**
	 * Only the note id is passed; restoreState looks the note up again through User.
	 */
	public static void startActivity(Context parent, Note note) {
		Intent intent = new Intent(parent, NotePreviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle args = new Bundle();
		args.putInt(ARGS_NOTE_ID, note.id);
		intent.putExtras(args);
		parent.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The id is saved only when a note was loaded, so a missing note makes restoreState finish
		// again.
		if (mNote != null) {
			outState.putInt(ARGS_NOTE_ID, mNote.id);
		}
		super.onSaveInstanceState(outState);
	}

	/***************************************************************************
	 * Restoring Activity State
	 **************************************************************************/

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// A missing id (-1) or an id that User cannot resolve ends the activity.
		int idNote = savedInstanceState.getInt(ARGS_NOTE_ID, -1);
		if (idNote != -1) {
			mNote = User.getInstance().getNoteById(idNote);
			if (mNote == null) {
				finish();
			} else {
				mExhibitor = mNote.getExhibitor();
				mSession = mNote.getSession();

				try {
					// Both URIs are built whatever media the note has; if the first one throws,
					// the second is never assigned. paintViews and openMedia choose between them
					// using hasPicture and hasAudio, not by checking these fields.
					mPathPicture = Uri.fromFile(new File(MyApplication.getResourcesPathForMedia(mNote.imageName)));
					mPathAudio = Uri.fromFile(new File(MyApplication.getResourcesPathForMedia(mNote.audioName)));
				} catch (Exception ignored) {
				}
			}
		} else {
			finish();
		}
	}

	@Override
	protected void initializeView() {
		super.initializeView();

		// Makes the media area clickable, and the tap is handled in onClick.
		mMediaWrapper.setOnClickListener(this);
	}

	/***************************************************************************
	 * Command Methods
	 **************************************************************************/

	@Override
	protected void paintViews() {
		super.paintViews();

		// The description is shown but cannot be edited, and it wraps its content height.
		mDescription.setText(mNote.description);
		mDescription.setEnabled(false);
		mDescription.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mImagesButton.setVisibility(View.GONE);
		mImagesButtonAlpha.setVisibility(View.GONE);

		mAudioButton.setVisibility(View.GONE);
		mAudioButtonAlpha.setVisibility(View.GONE);

		mSaveButton.setVisibility(View.GONE);

		// A blank description hides both the header and the field; otherwise the header gets the
		// preview title.
		if (mNote.description == null || mNote.description.trim().length() == 0) {
			findViewById(R.id.detail_note_edit_header).setVisibility(View.GONE);
			mDescription.setVisibility(View.GONE);
		} else {
			TextView descriptionName = (TextView) findViewById(R.id.detail_note_edit_header);
			descriptionName.setText(R.string.note_preview_text_header);
		}

		// A picture takes precedence over audio; in both cases the delete button is hidden after
		// the media is shown.
		if (mNote.hasPicture()) {
			try {
				showMediaPicture(mPathPicture);
				mMediaDeleteButton.setVisibility(View.GONE);
			} catch (Exception e) {
				return;
			}
		} else if (mNote.hasAudio()) {
			showMediaAudio();
			mMediaDeleteButton.setVisibility(View.GONE);
		}
	}

	/***************************************************************************
	 * Click Listener Methods
	 **************************************************************************/

	@Override
	public void onClick(View v) {
		// The parent handler runs first for every click, then a click on the wrapper opens the
		// media.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.detail_note_create_media_wrapper:
			openMedia();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the stored file URI to whatever app can view images or audio of any subtype, picture
	 * first.
	 */
	private void openMedia() {
		if (mNote.hasPicture()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(mPathPicture, "image/*");
			startActivity(intent);
		} else if (mNote.hasAudio()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(mPathAudio, "audio/*");
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
			forceOnBack();

	}

}
