/*
 * Screen that collects backup options (email, audio, photos and photo quality), saves them on the
 * user and starts or stops the backup through the backup manager singleton. onCreateView binds the
 * views and then fills them from the saved user preferences and from the manager's in-progress
 * flag. Pressing start runs the email, favourites and connection checks in that order and stops at
 * the first one that fails. When all three pass, startBackup saves the preferences, starts the
 * manager and posts a started event on the default bus. Close only posts an aborted event, while
 * cancel stops the manager and hides the progress overlay.
 */
package com.renvotia.palexpo.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.backup2.BackupManager;
import com.renvotia.palexpo.backup2.MyBackupManager;
import com.renvotia.palexpo.events.EventBackup;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Fragment for performing the backup
 */
public class BackUpFragment extends Fragment implements View.OnClickListener {
    private final static String LOG_TAG = BackUpFragment.class.getSimpleName();
    /**
     * Preference key for the one-time tutorial flag; it is read with a default of true, so the
     * tutorial shows until the flag has been written as false.
     */
    private static final String PREFS_BACKUP_SHOW_TUTORIAL = "prefs_backup_show_tutorial";
    private EditText mEmailInput;
    private SwitchButton mCheckAudio;
    private SwitchButton mCheckPhotos;
    private RadioGroup mRadioPhotoQuality;
    private RadioButton mRadioPhotoQualitySmall;
    private RadioButton mRadioPhotoQualityMedium;
    private RadioButton mRadioPhotoQualityBig;
    private View mProgressView;

    /**
     * The arguments bundle stays empty because the fragment takes no parameters.
     */
    public static BackUpFragment newInstance() {
        BackUpFragment fragment = new BackUpFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_back_up, container, false);

        rootView.setClickable(true);    // Avoid pass clicks to other views underneath

        // initializeViews must run first because paintViews reads every field it assigns;
        // reversing the order would dereference null views.
        initializeViews(rootView);
        paintViews();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show tutorial dialog
        if (Prefs.getBoolean(PREFS_BACKUP_SHOW_TUTORIAL, true)) {
            Utils.showPositiveMessage(getActivity(), R.string.backup_tutorial);
            // The flag is cleared right after the message is shown, so later starts skip the
            // tutorial even if the user dismissed it without reading.
            Prefs.putBoolean(PREFS_BACKUP_SHOW_TUTORIAL, false);
        }
    }

    /**
     * Called from onCreateView() to fill references to views
     *
     * @param rootView Fragment root view
     */
    private void initializeViews(View rootView) {
        mEmailInput = (EditText) rootView.findViewById(R.id.backup_input_email);

        mCheckAudio = (SwitchButton) rootView.findViewById(R.id.backup_check_audio);
        mCheckPhotos = (SwitchButton) rootView.findViewById(R.id.backup_check_photos);

        mRadioPhotoQuality = (RadioGroup) rootView.findViewById(R.id.backup_radio_picture_quality);
        mRadioPhotoQualitySmall = (RadioButton) rootView.findViewById(R.id.backup_radio_small);
        mRadioPhotoQualityMedium = (RadioButton) rootView.findViewById(R.id.backup_radio_medium);
        mRadioPhotoQualityBig = (RadioButton) rootView.findViewById(R.id.backup_radio_big);

        mProgressView = rootView.findViewById(R.id.backup_progress);
        ProgressBar progressBar = (ProgressBar) mProgressView.findViewById(R.id.backup_progress_bar);
        // Tints the indeterminate spinner white; SRC_IN keeps the drawable's alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        rootView.findViewById(R.id.backup_close).setOnClickListener(this);
        rootView.findViewById(R.id.backup_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.backup_start).setOnClickListener(this);

        // Keeps the quality selector in step with the photos switch, so it is expanded only while
        // photo backup is on.
        mCheckPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modifyPhotoQualityVisibility(isChecked);
            }
        });
    }

    /**
     * Initialization of views not controlled by the manager
     */
    private void paintViews() {
        Log.d(LOG_TAG, "paintViews: backupInProgress: "+MyBackupManager.getInstance().isBackupInProgress());
        // The overlay follows the manager's state rather than a field of this fragment, so a view
        // created while a backup runs shows progress straight away.
        if (MyBackupManager.getInstance().isBackupInProgress())
            showProgressView();
        else
            hideProgressView();

        String email = User.getInstance().getEmail();
        boolean audioUploadActive = User.getInstance().shouldBackupAudio();
        boolean photoUploadActive = User.getInstance().shouldBackupPhotos();

        mCheckAudio.setChecked(audioUploadActive);
        mCheckPhotos.setChecked(photoUploadActive);

        // When the user has no stored email, the field keeps whatever the layout provides.
        if (!Utils.isEmptyString(email))
            mEmailInput.setText(email);

        // Any unrecognised stored quality falls back to small, the same default that startBackup
        // uses.
        switch (User.getInstance().getPhotoQuality()) {
            case BackupManager.PHOTO_QUALITY_SMALL:
                mRadioPhotoQualitySmall.setChecked(true);
                break;

            case BackupManager.PHOTO_QUALITY_MEDIUM:
                mRadioPhotoQualityMedium.setChecked(true);
                break;

            case BackupManager.PHOTO_QUALITY_BIG:
                mRadioPhotoQualityBig.setChecked(true);
                break;

            default:
                mRadioPhotoQualitySmall.setChecked(true);
                break;
        }

        // Syncs the selector's visibility with the restored photos switch, because restoring that
        // value is not known to go through the change listener.
        modifyPhotoQualityVisibility(photoUploadActive);
    }

    private void showProgressView() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    private void hideProgressView() {
        // INVISIBLE keeps the overlay's layout space, so the rest of the screen does not shift
        // when it toggles.
        mProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Modify visibility of picture quality selector
     * @param showPhotoQuality Whether selector should be shown
     */
    private void modifyPhotoQualityVisibility(boolean showPhotoQuality) {
        // Both directions animate over the same 500 ms passed to Utils.
        if (showPhotoQuality)
            Utils.expand(mRadioPhotoQuality, 500);
        else
            Utils.collapse(mRadioPhotoQuality, 500, null);
    }

    /**
     * Validates user data before starting the backup
     */
    private void validateBackup() {
        // The && operators short-circuit, so only the first failing check shows its message. For
        // example, an invalid email shows the email error without querying favourites or opening a
        // connection dialog.
        if (validateEmail(mEmailInput.getText().toString().trim()) &&
                validateUserData() &&
                validateConnection()) {
            startBackup();
        }
    }

    /**
     * Validates user data before starting the backup
     * @return {@code boolean} Validation result
     */
    private boolean validateUserData() {
        boolean userDataValid = true;

        // The backup needs at least one favourite in NotesManager; without one, an error dialog is
        // shown and false is returned.
        if (!NotesManager.getInstance().hasFavorites()) {
            userDataValid = false;
            Utils.showErrorMessageEnhanced(getActivity(), R.string.backup_error, R.string.backup_error_user_data);
        }

        return userDataValid;
    }

    private boolean validateConnection() {
        // Returns true only on wifi. On 3G it returns false but offers a Continue button whose
        // callback starts the backup later, so validateBackup never starts it a second time. With
        // no connection, only the settings option leads anywhere.
        boolean connectionValid = false;

        if (Utils.isWifiConnected(getActivity())) {
            connectionValid = true;

        } else if (Utils.is3GConnected(getActivity())) {
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.backup_connection_3G)
                    .positiveText(R.string.dialog_settings)
                    .negativeText(R.string.dialog_continue)
                    .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    Utils.openWifiSettings(getActivity());   // Open wifi settings
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    // This starts the backup outside validateBackup's return path; the email and
                    // favourites checks have already passed because they run before the connection
                    // check.
                    startBackup();
                    }
                    })
                    .show();

        } else {
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.backup_connection_no_connected)
                    .positiveText(R.string.dialog_settings)
                    .negativeText(R.string.dialog_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                                  @Override
                                  public void onPositive(MaterialDialog dialog) {
                                      super.onPositive(dialog);
                                      Utils.openWifiSettings(getActivity());   // Open wifi settings
                                  }
                              }
                    )
                    .show();
        }

        return connectionValid;
    }

    /**
     * Validates user email
     * @param email Email of user
     * @return {@code boolean} Validation result
     */
    private boolean validateEmail(String email) {
        boolean validEmail = Utils.validateEmail(email, false);

        if (!validEmail)
            Utils.showErrorMessage(getActivity(), R.string.backup_error_email);

        return validEmail;
    }

    /**
     * Start the backup
     */
    private void startBackup() {
        // The small default also covers the case where no radio button is checked.
        int photoQuality = BackupManager.PHOTO_QUALITY_SMALL;

        if (mRadioPhotoQualitySmall.isChecked())
            photoQuality = BackupManager.PHOTO_QUALITY_SMALL;
        else if (mRadioPhotoQualityMedium.isChecked())
            photoQuality = BackupManager.PHOTO_QUALITY_MEDIUM;
        else if (mRadioPhotoQualityBig.isChecked())
            photoQuality = BackupManager.PHOTO_QUALITY_BIG;

        // Saves the same trimmed email that was validated, together with the switches and quality,
        // so paintViews restores these choices next time.
        User.getInstance().saveBackupPreferences(mEmailInput.getText().toString().trim(),
                mCheckAudio.isChecked(),
                mCheckPhotos.isChecked(),
                photoQuality);

        // Quality is passed even when photos are off; the manager also receives the photo flag to
        // decide what to upload.
        MyBackupManager.getInstance().startBackup(getActivity(),
                mCheckAudio.isChecked(),
                mCheckPhotos.isChecked(),
                photoQuality);

        // The started event is posted only after the manager call, so subscribers react to a
        // backup that has already been requested.
        EventBus.getDefault().post(new EventBackup(EventBackup.STATUS_STARTED));
    }

    /**
     * Stop the backup
     */
    private void stopBackup() {
        // The overlay is hidden immediately after the manager call, whatever state the manager was
        // in.
        MyBackupManager.getInstance().stopBackup(getActivity(), false, true);
        hideProgressView();
    }

    @Override
    public void onClick(View v) {
        // The ids matched here are the three buttons given this listener in initializeViews.
        switch (v.getId()) {
            case R.id.backup_cancel:
                stopBackup();
                break;

            case R.id.backup_close:
                // Close does not stop a running backup; it only posts an aborted event for
                // subscribers to handle.
                EventBus.getDefault().post(new EventBackup(EventBackup.STATUS_ABORTED));
                break;

            case R.id.backup_start:
                validateBackup();
                break;

            default:
                break;
        }
    }
}
