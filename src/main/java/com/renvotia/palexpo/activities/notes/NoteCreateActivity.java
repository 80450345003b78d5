/*
 * Lets the user write a note, with at most one picture or audio clip, attached to an exhibitor,
 * session or contact that Congress looks up by the id in the launch extras. onCreate resolves that
 * owner through restoreState and finishes when it cannot, then binds and fills the views. The
 * picture and audio buttons start camera, gallery or recorder activities. Their results come back
 * through onActivityResult, which sets mPathPicture or mPathAudio, shows the media panel and
 * disables both buttons. Saving stores the Note through User, copies the media into the app's
 * media folder and returns RESULT_OK to the caller.
 */
package com.renvotia.palexpo.activities.notes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.FileUtils;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.utils.image.BitmapUtils;
import com.renvotia.palexpo.utils.image.ImageUtils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.EmbeddedDialog;
import com.renvotia.palexpo.views.EmbeddedDialogCallback;
import com.cocosw.bottomsheet.BottomSheet;

import java.io.IOException;
import java.util.List;

public class NoteCreateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NoteCreateActivity.class.getSimpleName();
    private static final String LOG_TAG = NoteCreateActivity.class.getSimpleName();

    // IDS
    private static final String ARGS_SESSION_ID = "ARGS_SESSION_ID";
    private static final String ARGS_EXHIBITOR_ID = "ARGS_EXHIBITOR_ID";
    private static final String ARGS_PRODUCT_ID = "ARGS_PRODUCT_ID";
    private static final String ARGS_CONTACT_ID = "ARGS_CONTACT_ID";
    private static final String ARGS_NOTE_ID = "ARGS_NOTE_ID";

    /**
     * Default for Bundle.getInt, so an id of -1 is treated the same as an absent id.
     */
    protected static final int EMPTY_ID = -1;

    // ACTION REQUEST
    protected static final int CAMERA_REQUEST = 1001;
    protected static final int GALLERY_PICTURE = 1002;
    protected static final int RECORD_SOUND_REQUEST = 1003;
    /**
     * Request code the launching activity receives in its own onActivityResult, with RESULT_OK,
     * once a note is saved.
     */
    public static final int REQUEST_CREATE_NOTE = 123;

    // COMMS
    private Intent pictureActionIntent = null;

    // VARS
    protected Exhibitor mExhibitor;
    protected Session mSession;
    protected Product mProduct;
    protected Contact mContact;
    /**
     * Set by the result handlers and cleared together by hideMedia. Both buttons are disabled as
     * soon as either is set, so a second medium cannot be picked.
     */
    protected Uri mPathAudio;
    protected Uri mPathPicture;

    // VIEWS
    private TextView mTitle;
    private ImageView mLogo;
    protected ImageButton mImagesButton;
    protected View mImagesButtonAlpha;
    protected ImageButton mAudioButton;
    protected View mAudioButtonAlpha;
    protected ImageView mMediaBackground;
    protected RelativeLayout mMediaWrapper;
    protected View mMediaDeleteButton;

    protected EditText mDescription;
    protected View mSaveButton;

    // IMAGE
    private Uri mCameraUri;


    /**
     * Each launcher puts exactly one owner id in the extras and starts this screen for
     * REQUEST_CREATE_NOTE, so the result returns to the given activity.
     */
    public static void startActivityForResult(Activity ctx, Exhibitor exhibitor) {
        Intent intent = new Intent(ctx, NoteCreateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putInt(ARGS_EXHIBITOR_ID, exhibitor.id);
        intent.putExtras(args);
        ctx.startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    public static void startActivityForResult(Activity ctx, Session session) {
        Intent intent = new Intent(ctx, NoteCreateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putInt(ARGS_SESSION_ID, session.id);
        intent.putExtras(args);
        ctx.startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    public static void startActivityForResult(Activity ctx, Contact contact) {
        Intent intent = new Intent(ctx, NoteCreateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putInt(ARGS_CONTACT_ID, contact.id);
        intent.putExtras(args);
        ctx.startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // At most one id is written, session before exhibitor before contact, so restoreState
        // finds a single owner.
        if (mSession != null) {
            savedInstanceState.putInt(ARGS_SESSION_ID, mSession.id);
        } else if (mExhibitor != null) {
            savedInstanceState.putInt(ARGS_EXHIBITOR_ID, mExhibitor.id);
        } else if (mContact != null) {
            savedInstanceState.putInt(ARGS_CONTACT_ID, mContact.id);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_create);

        // Intent extras are read after saved state, so they decide the owner when both hold ids;
        // a screen that restoreState finished sets up no views.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // A launch without extras finishes even when saved state has already restored an owner.
        if (getIntent().getExtras() != null) {
            restoreState(getIntent().getExtras());
        } else {
            finish();
        }
        if (isFinishing()) {
            return;
        }

        this.initializeView();
        this.paintViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }


    /**
     * Checks exhibitor, then session, then contact, and resolves only the first id present. If
     * none of the three ids is present, or Congress does not know the id, the activity finishes.
     * Fields set by an earlier call are left as they are. For example, extras holding
     * ARGS_SESSION_ID=7 and ARGS_CONTACT_ID=3 load session 7 and ignore the contact.
     */
    protected void restoreState(Bundle additionalState) {
        int id = additionalState.getInt(ARGS_EXHIBITOR_ID, EMPTY_ID);
        if (id != EMPTY_ID) {
            mExhibitor = Congress.getInstance().getExhibitorById(id);
            if (mExhibitor == null) {
                finish();
            }
        } else {
            id = additionalState.getInt(ARGS_SESSION_ID, EMPTY_ID);
            if (id != EMPTY_ID) {
                mSession = Congress.getInstance().getSessionById(id);
                if (mSession == null) {
                    finish();
                }
            } else {
                id = additionalState.getInt(ARGS_CONTACT_ID, EMPTY_ID);
                if (id != EMPTY_ID) {
                    mContact = Congress.getInstance().getContactById(id);
                    if (mContact == null) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Must run after setContentView; the four clickable views all route to onClick below.
     */
    protected void initializeView() {
        this.setBannerView((BannerView) findViewById(R.id.banner));


        mTitle = (TextView) findViewById(R.id.note_create_title);
        mLogo = (ImageView) findViewById(R.id.note_create_logo);
        mImagesButton = (ImageButton) findViewById(R.id.note_create_picture_button);
        mImagesButtonAlpha = findViewById(R.id.note_create_picture_alpha);
        mAudioButton = (ImageButton) findViewById(R.id.note_create_audio_button);
        mAudioButtonAlpha = findViewById(R.id.note_create_audio_alpha);
        mMediaWrapper = (RelativeLayout) findViewById(R.id.detail_note_create_media_wrapper);
        mMediaBackground = (ImageView) findViewById(R.id.detail_note_create_media_background);
        mMediaDeleteButton = findViewById(R.id.detail_note_create_media_delete);
        mSaveButton = findViewById(R.id.detail_note_create_save);
        mDescription = (EditText) findViewById(R.id.detail_note_create_description);

        mImagesButton.setOnClickListener(this);
        mAudioButton.setOnClickListener(this);
        mMediaDeleteButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    /**
     * Sessions and contacts show only their name; otherwise the exhibitor name and logo are shown.
     */
    protected void paintViews() {
        if (mSession != null) {
            mTitle.setText(mSession.getName());
            mLogo.setVisibility(View.GONE);
        } else if (mContact != null) {
            mTitle.setText(mContact.getName());
            mLogo.setVisibility(View.GONE);
        } else {
            // This branch needs mExhibitor, which is set whenever neither session nor contact was
            // resolved, because restoreState otherwise finishes and onCreate returns before
            // painting.
            mTitle.setText(mExhibitor.name);
            ImageLoader.getInstance().displayImage("file://" + mExhibitor.getPicture(), mLogo);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees every result first; request codes other than the three media ones
        // are ignored here.
        switch (requestCode) {
            case CAMERA_REQUEST:
                handleCameraResult(resultCode, data);
                break;
            case GALLERY_PICTURE:
                handleGalleryResult(resultCode, data);
                break;
            case RECORD_SOUND_REQUEST:
                handleAudioResult(resultCode, data);
                break;
        }
    }


    private void handleAudioResult(int resultCode, Intent data) {
        // A cancelled recording leaves the current state untouched; the returned data URI becomes
        // the audio attachment.
        if (resultCode == RESULT_OK) {
            try {
                mPathAudio = data.getData();
                if (mPathAudio != null) {
                    showMediaAudio();
                    disableImagesButton();
                    disableAudioButton();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void showMediaAudio() {
        mMediaWrapper.setVisibility(View.VISIBLE);
        if (mMediaWrapper != null) {
            // Every child of the panel, including the delete button, is made visible before the
            // audio icon is drawn.
            for (int index = 0; index < mMediaWrapper.getChildCount(); index++) {
                mMediaWrapper.getChildAt(index).setVisibility(View.VISIBLE);
            }
        }
        mMediaBackground.setScaleType(ImageView.ScaleType.CENTER);
        mMediaBackground.setImageResource(R.drawable.sound);
        mMediaBackground.setBackgroundResource(R.drawable.media_audio_background);
        // The panel height is set to 130 converted by Utils.getPixelDensity, and requestLayout
        // applies the changed height.
        mMediaWrapper.getLayoutParams().height = Utils.getPixelDensity(this, 130);
        mMediaWrapper.requestLayout();
    }

    protected void showMediaPicture(final Uri fileURI) throws IOException {
        // Clears any earlier bitmap so the old picture does not show while the new one decodes.
        mMediaBackground.setImageBitmap(null);
        mMediaWrapper.setVisibility(View.VISIBLE);
        if (mMediaWrapper != null) {
            for (int index = 0; index < mMediaWrapper.getChildCount(); index++) {
                mMediaWrapper.getChildAt(index).setVisibility(View.VISIBLE);
            }
        }
        mMediaWrapper.getLayoutParams().height = Utils.getPixelDensity(this, 130);
        mMediaWrapper.requestLayout();



        // Decoding runs off the UI thread and reads mPathPicture, not fileURI, so callers set
        // mPathPicture before calling, as both result handlers do.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtils.getBitmapReducedAndRotated(
                        FileUtils.getPath(NoteCreateActivity.this, mPathPicture), 600);
                // View updates are posted back to the UI thread. A null bitmap means the file
                // could not be decoded, so the error is shown and hideMedia drops the attachment
                // and re-enables the buttons.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            ImageUtils.setRoundedImage(bitmap, mMediaBackground, Utils.getPixelDensity(NoteCreateActivity.this, 5));
                        } else {
                            Utils.showErrorMessage(NoteCreateActivity.this, R.string.error_message_note_bad_picture);
                            hideMedia();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Clears both attachments and both button locks, then collapses the panel; the delete dialog
     * and a failed picture decode both use it.
     */
    private void hideMedia() {
        mPathAudio = null;
        mPathPicture = null;
        enableAudioButton();
        enableImagesButton();
        Utils.collapse(mMediaWrapper, 200, null);
    }

    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                // The result intent is not read; the picture is at the URI reserved before the
                // camera started.
                mPathPicture = mCameraUri;
                showMediaPicture(mCameraUri);
                disableAudioButton();
                disableImagesButton();
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    private void handleGalleryResult(int result, Intent data) {
        if (result == RESULT_OK) {
            try {
                // The gallery returns the chosen image as the data URI; a null URI leaves the
                // screen unchanged.
                mPathPicture = data.getData();
                if (mPathPicture != null) {
                    showMediaPicture(mPathPicture);
                    disableAudioButton();
                    disableImagesButton();
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    private void disableImagesButton() {
        mImagesButton.setEnabled(false);
        mImagesButtonAlpha.setVisibility(View.VISIBLE);
    }

    private void disableAudioButton() {
        mAudioButton.setEnabled(false);
        mAudioButtonAlpha.setVisibility(View.VISIBLE);
    }

    private void enableImagesButton() {
        mImagesButton.setEnabled(true);
        mImagesButtonAlpha.setVisibility(View.GONE);
    }

    private void enableAudioButton() {
        mAudioButton.setEnabled(true);
        mAudioButtonAlpha.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the four ids are the views given this listener in initializeView.
        switch (view.getId()) {
            case R.id.note_create_picture_button:
                this.onClickPicture();
                break;
            case R.id.note_create_audio_button:
                this.onClickAudio();
                break;
            case R.id.detail_note_create_media_delete:
                onClickDeleteMedia();
                break;
            case R.id.detail_note_create_save:
                onClickSave();
                break;
        }
    }

    private void onClickSave() {
        // Text counts as empty when it is blank after trim, for example three spaces. A note needs
        // non-blank text or one attachment.
        boolean emptyText = this.mDescription.getText().toString() == null || this.mDescription.getText().toString().trim().length() == 0;
        if (!emptyText || this.mPathAudio != null || this.mPathPicture != null) {
            // Only the file name derived from the URI is stored in the note, and copyMediaFile
            // copies the file under a name from the same getter, so the two stay in step.
            Note note = new Note(mExhibitor, mSession, mProduct, this.mDescription.getText().toString(), this.getPictureFileName(), this.getAudioFileName());
            if (mContact != null) {
                note.idContact = mContact.id;
            }
            // The note is saved before its media is copied. If the copy fails after a successful
            // save, the note is removed again, so no note points to a missing file.
            boolean noteSaved = User.getInstance().saveGeneralNote(note);
            boolean fileCopied = this.copyMediaFile();
            // Only exhibitor and session notes are tracked; a contact note skips tracking but
            // still returns RESULT_OK.
            if (noteSaved && fileCopied) {
                if (mExhibitor != null) {
                    Tracking.track(1, 1, String.valueOf(this.mExhibitor.id),
                            2, String.valueOf(note.id));
                } else if (mSession != null) {
                    Tracking.track(1, 2, String.valueOf(this.mSession.id),
                            2, String.valueOf(note.id));
                }
                setResult(RESULT_OK);
                finish();
            } else {
                if (noteSaved && !fileCopied) {
                    User.getInstance().removeNote(note);
                }
                Utils.showErrorMessage(this, R.string.error_message_note_creation);
            }
        } else {
            Utils.showErrorMessage(this, R.string.error_message_note_empty_text);
        }
    }

    /**
     * Copies the picture if one is attached, otherwise the audio, into MyApplication's media path
     * under the note's file name. With no attachment it returns true; with no owner set it returns
     * false. The exhibitor branch and the session-or-contact branch do the same copy.
     */
    private boolean copyMediaFile() {
        boolean copied = false;
        if (mExhibitor != null) {
            if (mPathPicture != null) {
                copied = FileUtils.copyFile(this, FileUtils.getPath(this, mPathPicture), MyApplication.getResourcesPathForMedia(getPictureFileName()));
            } else if (mPathAudio != null) {
                copied = FileUtils.copyFile(this, FileUtils.getPath(this, mPathAudio), MyApplication.getResourcesPathForMedia(getAudioFileName()));
            } else {
                copied = true;
            }
        } else if (mSession != null || mContact != null) {
            if (mPathPicture != null) {
                copied = FileUtils.copyFile(this, FileUtils.getPath(this, mPathPicture), MyApplication.getResourcesPathForMedia(getPictureFileName()));
            } else if (mPathAudio != null) {
                copied = FileUtils.copyFile(this, FileUtils.getPath(this, mPathAudio), MyApplication.getResourcesPathForMedia(getAudioFileName()));
            } else {
                copied = true;
            }
        }
        return copied;
    }

    /**
     * Builds the stored name from the URI's last path segment plus the extension of the resolved
     * file, and returns null when there is no picture. For example, a gallery URI ending in
     * /media/42 whose file path FileUtils reports as ending in jpg gives 42.jpg.
     */
    private String getPictureFileName() {
        String pictureFileName = null;
        if (mPathPicture != null) {
            String extension = FileUtils.getFileExtension(FileUtils.getPath(this, mPathPicture));
            List<String> segments = mPathPicture.getPathSegments();
            pictureFileName = segments.get(segments.size() - 1) + "." + extension;
        }
        return pictureFileName;
    }

    private String getAudioFileName() {
        String audioFileName = null;
        if (mPathAudio != null) {
            // Spaces in the resolved path are escaped with a backslash before the extension is
            // taken; apart from that, the name is built as in getPictureFileName.
            String extension = FileUtils.getFileExtension(FileUtils.getPath(this, mPathAudio).replace(" ", "\\ "));
            List<String> segments = mPathAudio.getPathSegments();
            audioFileName = segments.get(segments.size() - 1) + "." + extension;
        }
        return audioFileName;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onClickDeleteMedia() {
        // The dialog is shown inside the media panel's parent. Only confirming removes the
        // attachment; cancelling keeps it.
        EmbeddedDialog dialog = new EmbeddedDialog(this, new EmbeddedDialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                hideMedia();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        }, 1, R.drawable.media_dialog_background);
        dialog.show((ViewGroup) mMediaBackground.getParent());
    }

    private void onClickPicture() {
        // The bottom sheet offers camera or gallery from menu_image_picker; any other item id
        // starts nothing.
        new BottomSheet.Builder(this).sheet(R.menu.menu_image_picker).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_camera:
                        startImagePickerFromCamera();
                        break;
                    case R.id.menu_gallery:
                        startImagePickerFromGallery();
                        break;
                }
            }
        }).show();
    }

    private void startImagePickerFromCamera() {
        ContentValues contentValues = new ContentValues();
        // An empty MediaStore row is inserted to get a URI that the camera writes the full picture
        // into through EXTRA_OUTPUT. It is kept in mCameraUri because handleCameraResult reads the
        // picture from there.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        pictureActionIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        startActivityForResult(pictureActionIntent, CAMERA_REQUEST);
    }

    private void startImagePickerFromGallery() {
        pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        pictureActionIntent.setType("image/*");
        pictureActionIntent.putExtra("return-data", true);

        startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
    }

    private void onClickAudio() {
        try {
            // startActivityForResult throws when no app handles the recording action, and the
            // catch turns that into an error message instead of a crash.
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            startActivityForResult(intent, RECORD_SOUND_REQUEST);
        } catch (Exception e) {
            Utils.showErrorMessage(this, R.string.error_message_not_recording_app);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed");
        boolean emptyText = this.mDescription.getText().toString() == null || this.mDescription.getText().toString().trim().length() == 0;
        // Leaving with unsaved text or media asks for confirmation first. The positive button
        // calls the base onBackPressed through NoteCreateActivity.super, so this check does not
        // run again.
        if (!emptyText || this.mPathAudio != null || this.mPathPicture != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(this).content(R.string.dialog_note_exit_without_saving)
                    .positiveText(R.string.dialog_yes).negativeText(R.string.dialog_cancel).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            NoteCreateActivity.super.onBackPressed();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves without the unsaved-content prompt by calling the base back handling directly.
     */
    protected void forceOnBack() {
        super.onBackPressed();
    }
}
