/*
 * Shows an existing note read-only by reusing the creation screen inherited from
 * NoteCreateActivity2. The two launchers pass the note id, optionally with the object type and id.
 * restoreState looks the note up through NotesManager, closes the screen when none is found, and
 * resolves the media file URIs. paintViews then hides the editing controls and shows the picture
 * or audio block. Tapping the media area hands that file to another app through an ACTION_VIEW
 * intent.
 */
package com.renvotia.palexpo.activities.notes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;

import java.io.File;

public class NotePreviewActivity2 extends NoteCreateActivity2 {

    private static final String TAG = NotePreviewActivity2.class.getSimpleName();
    /**
     * These keys are written both by the launchers and by onSaveInstanceState, and restoreState
     * reads the same three from whatever bundle it is given.
     */
    private static final String ARGS_NOTE_ID = "ARGS_NOTE_ID";
    private static final String ARGS_TYPE_OBJECT = "ARGS_TYPE_OBJECT";
    private static final String ARGS_OBJECT_ID = "ARGS_ID_OBJECT";

    /**
     * Stays null until restoreState finds the note; paintViews and openMedia read it without a
     * null check.
     */
    private NoteRow mNote;

    /**
     * Sends only the note id, so restoreState falls back to the lookup by id alone; CLEAR_TOP
     * removes activities stacked above an existing instance of this screen.
     */
    public static void startActivity(Context context, NoteRow note) {
        Intent intent = new Intent(context, NotePreviewActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle args = new Bundle();
        args.putInt(ARGS_NOTE_ID, note.getId());

        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Sends object type and id as well, so restoreState can use the three-part lookup.
     */
    public static void startActivity(Context context, String typeObject, int idObject, int idNote) {
        Intent intent = new Intent(context, NotePreviewActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle args = new Bundle();
        args.putInt(ARGS_NOTE_ID, idNote);
        args.putInt(ARGS_OBJECT_ID, idObject);
        args.putString(ARGS_TYPE_OBJECT, typeObject);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The note's own object id and type are written first, then the inherited mIdObject and
        // mTypeObject overwrite those keys when set, where -1 and null mean unset.
        if(mNote != null) {
            outState.putInt(ARGS_NOTE_ID, mNote.getId());
            outState.putInt(ARGS_OBJECT_ID, mNote.getIdobject());
            outState.putString(ARGS_TYPE_OBJECT, mNote.getTypeobject());
        }
        if (mIdObject != -1) {
            outState.putInt(ARGS_OBJECT_ID, mIdObject);
        }
        if (mTypeObject != null) {
            outState.putString(ARGS_TYPE_OBJECT, mTypeObject);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // -1 means no note id was supplied, which ends in finish().
        int idNote = savedInstanceState.getInt(ARGS_NOTE_ID, -1);
        if(idNote != -1) {
            int idObjectVignette = savedInstanceState.getInt(ARGS_OBJECT_ID, -1);
            String typeObject;
            // The type is only read once an object id is present, because the three-part lookup
            // needs both; with either missing, the note is fetched by id alone.
            if(idObjectVignette != -1 && (typeObject = savedInstanceState.getString(ARGS_TYPE_OBJECT, null)) != null) {
                mNote = NotesManager.getInstance().getNoteByTypeAndIdObjectAndIdNote(typeObject, idObjectVignette, idNote);
                mTypeObject = typeObject;
                mIdObject = idObjectVignette;
            } else {
                mNote = NotesManager.getInstance().getNoteById(idNote);
            }

            if (mNote == null) {
                finish();
            } else {
                try {
                    // Both URIs are built whatever the note type, and openMedia later picks one by
                    // type.
                    mPathPicture = Uri.fromFile(new File(MyApplication.getResourcesPathForMedia(mNote.getImage_filename())));
                    mPathAudio = Uri.fromFile(new File(MyApplication.getResourcesPathForMedia(mNote.getRecord_filename())));
                } catch (Exception e) {
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        // Makes the media area clickable; onClick below routes it to openMedia.
        mMediaWrapper.setOnClickListener(this);
    }

    @Override
    protected void paintViews() {
        super.paintViews();
        mDescription.setText(mNote.getDescription());
        // The description stays visible but disabled, and is stretched to full width.
        mDescription.setEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDescription.setLayoutParams(params);
        mImagesButton.setVisibility(View.GONE);
        mImagesButtonAlpha.setVisibility(View.GONE);
        mAudioButton.setVisibility(View.GONE);
        mAudioButtonAlpha.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
        // A null or whitespace-only description, e.g. "  " trimming to length 0, hides both the
        // header and the field.
        if(mNote.getDescription() == null || mNote.getDescription().trim().length() == 0) {
            findViewById(R.id.detail_note_edit_header).setVisibility(View.GONE);
            mDescription.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.detail_note_edit_header)).setText(R.string.note_preview_text_header);
        }

        // Types are matched as literal strings; any other type shows no media block.
        if(mNote.getType().equals("PICTURE")) {
            try {
                showMediaPicture(mPathPicture);
                // Hidden so the preview offers no way to remove the media.
                mMediaDeleteButton.setVisibility(View.GONE);
            } catch (Exception e) {}
        } else if(mNote.getType().equals("AUDIO")) {
            showMediaAudio();
            mMediaDeleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the media area is handled here; every other id goes to the parent's handler.
        switch (v.getId()) {
            case R.id.detail_note_create_media_wrapper:
                openMedia();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void openMedia() {
        if(mNote.getType().equals("PICTURE")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The wildcard MIME type lets the system choose any app that can view images.
            intent.setDataAndType(mPathPicture, "image/*");
            startActivity(intent);
        } else if(mNote.getType().equals("AUDIO")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(mPathAudio , "audio/*");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls the inherited forceOnBack instead of super.onBackPressed.
        forceOnBack();
    }
}
