/*
 * Lets the user write a note tied to one congress object, given by an integer id and a type
 * string, with at most one picture or one audio recording attached, and saves it. The static
 * launcher puts the id and type into the extras. onCreate reads them through restoreState, then
 * initializeView binds the views and paintViews shows the object's title and logo. Results from
 * the camera, gallery and recorder come back through onActivityResult, which sets mPathPicture or
 * mPathAudio and disables both pick buttons; hideMedia clears both and enables them again.
 * onClickSave checks the input, inserts a NoteRow through NotesManager and copies the media file,
 * and it removes the row again if the copy fails.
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
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.FileUtils;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.utils.image.BitmapUtils;
import com.renvotia.palexpo.utils.image.ImageUtils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.EmbeddedDialog;
import com.renvotia.palexpo.views.EmbeddedDialogCallback;
import com.cocosw.bottomsheet.BottomSheet;

import java.io.IOException;
import java.util.List;

/**
 *
 * Activity used to create a note associated to an object : <br>
 * ---> Exhibitor:{Exhibitor}<br>
 * ---> Session:{Session}<br>
 * ---> Product:{Product}<br>
 * ---> Contact(Speaker):{Contact}<br>
 */

public class NoteCreateActivity2 extends BaseActivity implements View.OnClickListener{

    private static final String TAG = NoteCreateActivity2.class.getSimpleName();
    private static final String LOG_TAG = NoteCreateActivity2.class.getSimpleName();


    /**
     * Request codes that onActivityResult uses to send each returning result to its handler; they
     * only need to differ from one another.
     */
    protected static final int CAMERA_REQUEST = 1001;
    protected static final int GALLERY_PICTURE = 1002;
    protected static final int RECORD_SOUND_REQUEST = 1003;

    /**
     * Default that restoreState reads when the object id is absent, so an object whose real id is
     * -1 cannot be given a note here.
     */
    protected static final int EMPTY_ID = -1;
    /**
     * Code under which callers start this screen; they get RESULT_OK only after both the database
     * insert and the media copy succeed.
     */
    public static final int REQUEST_CREATE_NOTE = 123;

    /**
     * The launch extras and onSaveInstanceState use the same keys, so restoreState can read either
     * bundle.
     */
    private static final String ARGS_OBJECT_ID = "ARGS_ID_OBJECT";
    private static final String ARGS_OBJECT_TYPE = "ARGS_TYPE_OBJECT";
    private static final String ARGS_EXHIBITOR_ID = "ARGS_EXHIBITOR_ID";
    private static final String ARGS_PRODUCT_ID = "ARGS_PRODUCT_ID";
    private static final String ARGS_SESSION_ID = "ARGS_SESSION_ID";
    private static final String ARGS_CONTACT_ID = "ARGS_CONTACT_ID";
    private static final String ARGS_NOTE_ID = "ARGS_NOTE_ID";
    private static final String ARGS_CAMERA_URI = "ARGS_CAMERA_URI";

    /**
     * Reused for whichever picker was launched last; it is only read at launch time.
     */
    private Intent pictureActionIntent = null;
    private TextView mTitle;
    private ImageView mLogo;



    protected ImageButton mImagesButton;
    protected View mImagesButtonAlpha;
    protected ImageButton mAudioButton;
    protected View mAudioButtonAlpha;
    protected ImageView mMediaBackground;
    protected View mMediaDeleteButton;
    protected RelativeLayout mMediaWrapper;
    protected View mSaveButton;

    protected EditText mDescription;
    protected int mIdObject;
    protected String mTypeObject;

    /**
     * The pick handlers disable both pick buttons once either URI is set, so normally only one is
     * held; onClickSave and copyMediaFile check the picture first if both are ever set.
     */
    protected Uri mPathPicture;
    protected Uri mPathAudio;

    /**
     * MediaStore row created before the camera opens; the camera writes into it, so
     * handleCameraResult reads this field rather than the result intent, and it is saved across
     * recreation for that reason.
     */
    private Uri mCameraUri;


    /**
     * Only the id and type travel in the extras; the object itself is looked up again in
     * paintViews through Congress.
     */
    public static void startActivityForResult(Activity parent, int idObject,String typeObject) {
        Intent intent = new Intent(parent, NoteCreateActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putInt(ARGS_OBJECT_ID, idObject);
        args.putString(ARGS_OBJECT_TYPE, typeObject);
        intent.putExtras(args);
        Log.i("TEST", "idObject:" + idObject + "&& type:" + typeObject);
        parent.startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    /**
     * Saving the current Activity's State.
     *
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the same keys as the launch extras, so restoreState can read either bundle.
        // Only the pending camera URI is stored, so a recreated activity starts with no attachment.
        outState.putParcelable(ARGS_CAMERA_URI, mCameraUri);
        outState.putInt(ARGS_OBJECT_ID, mIdObject);
        outState.putString(ARGS_OBJECT_TYPE, mTypeObject);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_create);

        //Restoring the last known State.
        if (savedInstanceState != null) {
            // The saved state is read first, then the launch extras are read again and set the
            // same fields; only mCameraUri comes solely from the saved bundle.
            restoreState(savedInstanceState);
            mCameraUri = savedInstanceState.getParcelable(ARGS_CAMERA_URI);
        }

        //Restoring the last known State.
        if (getIntent().getExtras() != null) {
            restoreState(getIntent().getExtras());
        }
        else{
            // finish only schedules closing, so initializeView and paintViews below still run on
            // this instance.
            finish();
        }

        initializeView();
        paintViews();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Accepts the bundle only when it holds both an id other than -1 and a non-null type;
     * otherwise it finishes and leaves mIdObject and mTypeObject as they were. For example, id 42
     * with no type ends the activity.
     */
    protected void restoreState(Bundle savedInstanceState) {
        int idObject = savedInstanceState.getInt(ARGS_OBJECT_ID,EMPTY_ID);
        if (idObject != EMPTY_ID) {
            String typeObject = savedInstanceState.getString(ARGS_OBJECT_TYPE, null);
            if(typeObject !=null){
                mIdObject = idObject;
                mTypeObject = typeObject;
            }else{
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * All click listeners point at this activity's onClick, which tells them apart by view id.
     */
    protected void initializeView() {
        setBannerView((BannerView) findViewById(R.id.banner));
        mTitle= (TextView) findViewById(R.id.note_create_title);
        mLogo =(ImageView) findViewById(R.id.note_create_logo);

        mImagesButton=(ImageButton) findViewById(R.id.note_create_picture_button);
        mImagesButtonAlpha=findViewById(R.id.note_create_picture_alpha);

        mAudioButton=(ImageButton) findViewById(R.id.note_create_audio_button);
        mAudioButtonAlpha=findViewById(R.id.note_create_audio_alpha);

        mMediaWrapper=(RelativeLayout) findViewById(R.id.detail_note_create_media_wrapper);
        mMediaBackground=(ImageView) findViewById(R.id.detail_note_create_media_background);
        mMediaDeleteButton=findViewById(R.id.detail_note_create_media_delete);
        mSaveButton=findViewById(R.id.detail_note_create_save);
        mDescription=(EditText)findViewById(R.id.detail_note_create_description);

        mImagesButton.setOnClickListener(this);
        mAudioButton.setOnClickListener(this);
        mMediaDeleteButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);


    }

    /**
     * Chooses the title and logo source from the type string; two pairs of types share a branch. A
     * type that matches no case, a null type, or an id the Congress lookup cannot find all hide
     * the logo and show "Object unknown".
     */
    protected void paintViews() {
        if(mTypeObject !=null){
            switch (mTypeObject) {
                case "EXPOSANTS.EXHIBITOR":
                case "EXPOSANTS.ASSOCIATION":{
                    Exhibitor exhibitor = Congress.getInstance().getExhibitorById(mIdObject);
                    if(exhibitor !=null){
                        mTitle.setText(exhibitor.name);
                        // The exhibitor picture is read as a local file path, so it is prefixed
                        // with the file scheme for ImageLoader.
                        ImageLoader.getInstance().displayImage("file://" + exhibitor.getPicture(),mLogo);
                    }
                    else{
                        mLogo.setVisibility(View.GONE);
                        mTitle.setText("Object unknown");
                    }
                    break;
                }
                case "SESSIONS.INTERVENTION":
                case "SESSIONS.SESSION":{
                    Session session = Congress.getInstance().getSessionById(mIdObject);
                    if(session !=null){
                        mTitle.setText(session.getName());
                        mLogo.setVisibility(View.GONE);
                    }
                    else{
                        mLogo.setVisibility(View.GONE);
                        mTitle.setText("Object unknown");
                    }
                    break;
                }
                case "CONTACTS.SPEAKER":
                case "CONTACTS.AUTHOR":{
                    String pathLogo;
                    Contact contact = Congress.getInstance().getContactById(mIdObject);
                    if(contact !=null){
                        mTitle.setText(contact.getName());
                        pathLogo=contact.getPicture();
                        // An empty local picture falls back to a web path built from the raw
                        // picture name; for example, getPicture() returning "" means the
                        // rawPicture entry under "pictures" is loaded instead.
                        if(contact.getPicture().equalsIgnoreCase("")){
                            pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(contact.getRawPicture(), "pictures");
                        }

                        // The logo is shown only when the chosen path is non-null and not blank
                        // after trimming; otherwise it is hidden.
                        if(pathLogo !=null) {
                            if (pathLogo.trim().length() > 0) {
                                mLogo.setVisibility(View.VISIBLE);
                                Glide.with(getApplicationContext())
                                        .load(pathLogo)
                                        .centerCrop()
                                        .into(mLogo);
                            } else {
                                mLogo.setVisibility(View.GONE);
                            }
                        }
                        else{
                            mLogo.setVisibility(View.GONE);
                        }
                    }
                    else{
                        mLogo.setVisibility(View.GONE);
                        mTitle.setText("Object unknown");
                    }

                    break;
                }
                case "PRODUCTS.PRODUCT": {
                    String pathLogo;
                    Product product = Congress.getInstance().getProductById(mIdObject);
                    if(product !=null){
                        mTitle.setText(product.getName());
                        pathLogo=product.getPicture();
                        if(product.getPicture().equalsIgnoreCase("")){
                            pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(product.getRawPicture(), "pictures");
                        }

                        if(pathLogo !=null) {
                            if (pathLogo.trim().length() > 0) {
                                mLogo.setVisibility(View.VISIBLE);
                                Glide.with(getApplicationContext())
                                        .load(pathLogo)
                                        .centerCrop()
                                        .into(mLogo);
                            } else {
                                mLogo.setVisibility(View.GONE);
                            }
                        }
                        else{
                            mLogo.setVisibility(View.GONE);
                        }

                    }
                    else{
                        mLogo.setVisibility(View.GONE);
                        mTitle.setText("Object unknown");
                    }

                    break;
                }
                default: {
                    mLogo.setVisibility(View.GONE);
                    mTitle.setText("Object unknown");
                    break;
                }
            }

        }else{
            mLogo.setVisibility(View.GONE);
            mTitle.setText("Object unknown");
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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

            default:

                break;
        }

    }

    /**
     * Takes the recording's URI from the result intent. Any exception, such as one from a null
     * intent, is swallowed and leaves the screen with no attachment.
     */
    private void handleAudioResult(int resultCode, Intent data) {
        if(resultCode==RESULT_OK) {
            try{
                Log.i("TEST","AUDIO DATA:"+ data.getDataString());
                mPathAudio=data.getData();

                // Both pick buttons are disabled only when a URI actually came back.
                if(mPathAudio !=null){
                    showMediaAudio();
                    disableImagesButton();
                    disableAudioButton();
                }

            }catch(Exception e){
            }
        }


    }

    /**
     * Makes the wrapper and every child visible again, since hideMedia collapses the wrapper, then
     * shows the sound icon on its audio background.
     */
    protected void showMediaAudio() {
        mMediaWrapper.setVisibility(View.VISIBLE);
        if (mMediaWrapper != null) {
            for (int i = 0; i < mMediaWrapper.getChildCount(); i++) {
                mMediaWrapper.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }



        mMediaBackground.setScaleType(ImageView.ScaleType.CENTER);
        mMediaBackground.setImageResource(R.drawable.sound);
        mMediaBackground.setBackgroundResource(R.drawable.media_audio_background);

        // The height is reset to Utils.getPixelDensity(this, 130) on each show, so a wrapper
        // collapsed by hideMedia opens again at the same size.
        mMediaWrapper.getLayoutParams().height = Utils.getPixelDensity(this, 130);
        mMediaWrapper.requestLayout();
    }

    /**
     * The picture is decoded from mPathPicture, not from the uri argument, so callers must set the
     * field before calling. The wrapper is shown at once, and the image arrives later from a
     * background thread.
     */
    protected void showMediaPicture(Uri uri) throws IOException {
        mMediaBackground.setImageBitmap(null);

        mMediaWrapper.setVisibility(View.VISIBLE);
        if (mMediaWrapper != null) {
            for (int i = 0; i < mMediaWrapper.getChildCount(); i++) {
                mMediaWrapper.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        mMediaWrapper.getLayoutParams().height = Utils.getPixelDensity(this, 130);
        mMediaWrapper.requestLayout();

        // Decode the picture off the UI thread, then show it rounded
        new Thread(new Runnable() {
            @Override
            public void run() {
                // FileUtils.getPath turns the URI into a file path, and the decoded bitmap is
                // reduced with a limit of 600 and rotated; this work runs off the UI thread, and
                // the view is updated through runOnUiThread.
                final Bitmap bitmap = BitmapUtils.getBitmapReducedAndRotated(FileUtils.getPath(NoteCreateActivity2.this, mPathPicture), 600);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            ImageUtils.setRoundedImage(bitmap, mMediaBackground, Utils.getPixelDensity(NoteCreateActivity2.this, 5));
                        } else {
                            // A picture that cannot be decoded shows an error and calls hideMedia,
                            // which also clears mPathPicture, so the bad picture cannot be saved.
                            Utils.showErrorMessage(NoteCreateActivity2.this, R.string.error_message_note_bad_picture);
                            hideMedia();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Clears both attachments and enables both pick buttons before collapsing the wrapper over
     * 200, so the screen is ready for a new pick.
     */
    private void hideMedia() {
        mPathAudio=null;
        mPathPicture=null;

        enableAudioButton();
        enableImagesButton();

        Utils.collapse(mMediaWrapper, 200, null);
    }

    private void handleCameraResult(int resultCode, Intent data) {
        if(resultCode==RESULT_OK){

            try{
                // mCameraUri is copied into mPathPicture before showMediaPicture runs, because
                // that method decodes the field.
                mPathPicture=mCameraUri;
                showMediaPicture(mCameraUri);
                disableAudioButton();
                disableImagesButton();

            }catch (Exception e){
                // A failure here is only logged; the buttons may stay enabled and no error is
                // shown.
                Log.d(TAG, e.toString());
            }

        }
    }


    private void handleGalleryResult(int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
            try{
                // The gallery gives back the chosen content URI in the result data; a null data
                // intent ends up in the catch and is only logged.
                mPathPicture=data.getData();
                if(mPathPicture !=null){
                    showMediaPicture(mPathPicture);
                    disableAudioButton();
                    disableImagesButton();
                }

            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Each pick button has an overlay view that is shown while the button is disabled and hidden
     * when it is enabled.
     */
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
    public void onClick(View v) {
        int id = v.getId();

        switch (id){
            case R.id.detail_note_create_media_delete:{
                onClickDeleteMedia();
                break;
            }
            case R.id.detail_note_create_save:{
                onClickSave();
                break;
            }
            case R.id.note_create_audio_button:{
                onClickAudio();
                break;
            }
            case R.id.note_create_picture_button:{
                onClickPicture();
                break;
            }

            default:{
                // Do nothing
                break;
            }
        }

    }

    /**
     * A note is valid if it has non-blank text, an audio file or a picture; otherwise an error is
     * shown and nothing is stored. The stored type is PICTURE, then AUDIO, then WRITTEN, in that
     * order of preference, and the raw description is stored even when it is blank.
     */
    private void onClickSave() {
        String description =mDescription.getText().toString();
        boolean valid=true;
        boolean status=false;
        boolean copyMediaFile=false;
        if(description !=null && description.trim().length() !=0){}
        else if(mPathAudio !=null){}
        else if(mPathPicture !=null){}
        else{
            valid=false;
            Utils.showErrorMessage(this,R.string.error_message_note_empty_text);

        }
        if(valid){
            NoteRow noteRow =new NoteRow(mIdObject,mTypeObject);
            // The note id comes from NotesManager's sequence before the insert, so
            // removeNoteByObject can later find the same row.
            noteRow.setId(NotesManager.getInstance().getSequenceIdNote());
            noteRow.setDescription(mDescription.getText().toString());

            //Get file names for the images and or audio track
            if(getPictureFileName() != null){
                noteRow.setType("PICTURE");
                noteRow.setImage_filename(getPictureFileName());
            }else if(getAudioFileName() !=null){
                noteRow.setType("AUDIO");
                noteRow.setRecord_filename(getAudioFileName());
            }else{
                noteRow.setType("WRITTEN");

            }

            //Save the note to the database
            status=NotesManager.getInstance().insertNoteByObject(mIdObject,mTypeObject, noteRow,getApplicationContext());

            //Copy the bitmaps and or audio track to note directory
            copyMediaFile=copyMediaFile();

            if(status && copyMediaFile){
                setResult(RESULT_OK);
                finish();
            }
            else{
                //if Copy file Bitmap/Audio fails we should remove the note from the db
                if(status &&  !copyMediaFile){
                    NotesManager.getInstance().removeNoteByObject(mIdObject,mTypeObject, noteRow,getApplicationContext());
                }

                Utils.showErrorMessage(this, R.string.error_message_note_creation);
            }
        }
    }

    /**
     * Copies the attached file into the media directory under the same name that
     * getPictureFileName or getAudioFileName put into the NoteRow, so the row and the file match.
     * It returns true when there is nothing to copy.
     */
    private boolean copyMediaFile() {
        boolean status=false;

        if(mPathPicture !=null){
            String sourcePath = FileUtils.getPath(this, mPathPicture);
            status=FileUtils.copyFile(this, sourcePath, MyApplication.getResourcesPathForMedia(this.getPictureFileName()));
        }
        else if(mPathAudio !=null){
            String sourcePath = FileUtils.getPath(this, mPathAudio);
            status=FileUtils.copyFile(this, sourcePath, MyApplication.getResourcesPathForMedia(this.getAudioFileName()));
        }
        else{
            status=true;
        }


        return status;
    }

    /**
     * The name is the last segment of the URI path plus the extension of the resolved file path.
     * For example, a URI ending in segment 57 that resolves to a .jpg file gives "57.jpg". It is
     * computed again on every call, so the save path and the copy path agree only because both
     * call this method with the same URI.
     */
    private String getPictureFileName() {
        String pictureFileName =null;
        String extension;
        if(mPathPicture !=null){
            String sourcePath =FileUtils.getPath(this, mPathPicture);
            extension=FileUtils.getFileExtension(sourcePath);
            List<String> pathSegments = mPathPicture.getPathSegments();
            pictureFileName=pathSegments.get(pathSegments.size() - 1)+"."+extension;
        }
        return pictureFileName;
    }

    private String getAudioFileName() {
        String audioFileName =null;
        String extension;
        if(mPathAudio !=null){
            String sourcePath =FileUtils.getPath(this, mPathAudio);
            // The escaped path is used only to extract the extension; the copy in copyMediaFile
            // uses the unescaped path.
            sourcePath=sourcePath.replace(" ", "\\ ");
            extension=FileUtils.getFileExtension(sourcePath);
            List<String> pathSegments = mPathAudio.getPathSegments();
            audioFileName=pathSegments.get(pathSegments.size() - 1)+"."+extension;
        }
        return audioFileName;
    }

    /**
     * The confirmation dialog is placed inside the media background's parent view; only the
     * positive button removes the attachment, through hideMedia.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onClickDeleteMedia() {
        EmbeddedDialog notificationDialog = new EmbeddedDialog(this,new EmbeddedDialogCallback(){

            @Override
            public void onPositiveButtonClicked() {
                hideMedia();
            }
            @Override
            public void onNegativeButtonClicked() {
                //Do nothing
            }
        },1, R.drawable.media_dialog_background);
        notificationDialog.show((ViewGroup) mMediaBackground.getParent());
    }


    private void onClickPicture() {

        // which carries the id of the menu item that was tapped, so it is compared with menu
        // resource ids.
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

                    default:
                        // Do nothing
                        break;

                }
            }
        }).show();

    }


    private void startImagePickerFromCamera() {



        // An empty MediaStore image row gives a content URI that the camera app writes the photo
        // into through EXTRA_OUTPUT; the result intent is therefore not needed for the picture.
        ContentValues values = new ContentValues();
        mCameraUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
        try{
            // If no installed app handles this action, startActivityForResult throws, and the
            // catch turns that into a "no recording app" message.
            Intent intent = new Intent("android.provider.MediaStore.RECORD_SOUND");
            startActivityForResult(intent, RECORD_SOUND_REQUEST);

        } catch(Exception e){
            Utils.showErrorMessage(this,R.string.error_message_not_recording_app);
        }

    }

    /**
     * Asks for confirmation when there is non-blank text or any attachment; otherwise it leaves at
     * once.
     */
    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed");
        boolean dialogNeeded=false;

        String description=mDescription.getText().toString();
        if(description !=null && description.trim().length() >0 ){
            dialogNeeded=true;
        }
        if(mPathAudio !=null){
            dialogNeeded=true;
        }
        if(mPathPicture !=null){
            dialogNeeded=true;
        }
        if(dialogNeeded){
            new MaterialDialog.Builder(this)
                    .content(R.string.dialog_note_exit_without_saving)
                    .positiveText(R.string.dialog_yes)
                    .negativeText(R.string.dialog_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Calls the superclass version explicitly, because calling this
                            // class's override would show the dialog again.
                            NoteCreateActivity2.super.onBackPressed();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    })
                    .show();

        }
        else{
            super.onBackPressed();
        }


    }

    /**
     * Lets subclasses leave through the superclass back handling while skipping this class's
     * confirmation check.
     */
    protected void forceOnBack() {
        super.onBackPressed();
    }


}
