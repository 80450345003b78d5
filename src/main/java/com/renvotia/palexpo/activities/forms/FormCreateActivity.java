package com.renvotia.palexpo.activities.forms;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.activities.settings.PrivacyActivity;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.PISDynamicFormsFactory;

/**
 * This activity manages the form for the user to provide their contact details.
 */
public class FormCreateActivity extends BaseActivity implements View.OnClickListener {
    /** Request code of the activity. */
    public static final int REQUEST_CREATE_PROFILE = 0xE0;

    /** Log tag to identify outputs to Log console. */
    private static final String LOG_TAG = FormCreateActivity.class.getSimpleName();
    private static final String TAG = FormCreateActivity.class.getSimpleName();

    /** Reference to the title of the activity. */
    private TextView mTitle;
    /** Reference to the header title of the activity. */
    private TextView mHeaderTitle;
    /** Reference to the privacy link view. */
    private View mPrivacyLink;
    /** Reference to the email textfield. */
    protected EditText mEmail;
    /** Reference to the phone textfield. */
    protected EditText mPhone;
    /** Reference to the save button. */
    protected View mSaveButton;

    /** Constant for an empty ID value. */
    protected static final int EMPTY_ID = -1;

    /**
     * Static method that triggers the opening of the activity.
     * @param from the current activity to start this activity
     */
    public static void startActivityForResult(Activity from) {
        // With CLEAR_TOP, an existing instance in the task has the activities above it finished.
        Intent lIntent = new Intent(from, FormCreateActivity.class);
        lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The bundle is empty but still makes getExtras() non-null, which onCreate requires to
        // stay open.
        Bundle lData = new Bundle();

        lIntent.putExtras(lData);
        // No result is ever set, so the caller receives RESULT_CANCELED.
        from.startActivityForResult(lIntent, REQUEST_CREATE_PROFILE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_create);

        // Saved state is restored before the intent extras, so the extras win for any shared key.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        if (getIntent().getExtras() != null) {
            restoreState(getIntent().getExtras());
        } else {
            // finish() does not end onCreate; the views are still initialized and painted below.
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
     * Restores arguments in case of restoring state.
     * @param savedInstanceState the bundle containing the states
     */
    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Initializes views with their references and listeners.
     */
    @SuppressWarnings("unchecked")
    protected void initializeView() {
        setBannerView((BannerView) findViewById(R.id.banner));

        mTitle = (TextView) findViewById(R.id.detail_form_create_title);
        mHeaderTitle = ((TextView) findViewById(R.id.detail_form_header));
        mPrivacyLink = findViewById(R.id.detail_form_privacy_link);
        mEmail = (EditText) findViewById(R.id.detail_form_create_email);
        mPhone = (EditText) findViewById(R.id.detail_form_create_phone);
        mSaveButton = findViewById(R.id.detail_form_create_save);

        mPrivacyLink.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    /**
     * Repaints the views that are already initialized.
     */
    protected void paintViews() {
        // Fields are prefilled only once the forms store is initialized. Blank or whitespace-only
        // stored values leave the fields empty.
        if (PISDynamicFormsFactory.getInstance().is_initialized())
        {
            String lEmail = PISDynamicFormsFactory.getInstance().get_TextValue("email");
            String lPhone = PISDynamicFormsFactory.getInstance().get_TextValue("phone");

            if (lEmail != null && lEmail.trim().length() > 0)
                mEmail.setText(lEmail);

            if (lPhone != null && lPhone.trim().length() > 0)
                mPhone.setText(lPhone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles click on buttons.
     * @param v the view that was clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_form_privacy_link:
                onClickOpenPrivacyLink();
                break;
            case R.id.detail_form_create_save:
                onClickSave();
                break;
        }
    }

    /**<b>onClickOpenPrivacyLink</b>
     * <p>
     *     Manages form privacy link click to go to the Settings
     *     privacy activity.
     */
    private void onClickOpenPrivacyLink()
    {
        Log.i("TEST", "onClickOpenPrivacyLink!!!");
        PrivacyActivity.startActivity(this);
    }


    /**<b>onClickSave</b>
     * <p>
     *     Saves the email and/or phone provided by the user if they are valid,
     *     resets the empty ones, backs them up and closes the form.
     */
    private void onClickSave()
    {
        // Per field, a valid value is saved and an empty field resets the stored key. Non-empty
        // invalid text, including whitespace only, leaves the stored value unchanged.
        if (isValidMail(mEmail.getText()))
        {
            PISDynamicFormsFactory.getInstance().saveText("email", mEmail.getText().toString());
        }
        else
            if (mEmail.getText().length() == 0)
            {
                PISDynamicFormsFactory.getInstance().resetValueKey("email");
            }

        if (isValidPhone(mPhone.getText().toString()))
        {
            PISDynamicFormsFactory.getInstance().saveText("phone", mPhone.getText().toString());
        }
        else
            if (mPhone.getText().length() == 0)
            {
                PISDynamicFormsFactory.getInstance().resetValueKey("phone");
            }

        // The backup keeps a field only when it is valid or empty. Invalid text leaves the field
        // null, and saving null removes any previously backed-up value.
        FormsBackup lDataBackup = new FormsBackup();
        if ( isValidPhone(mPhone.getText().toString()) || mPhone.getText().length() == 0)
        {
            lDataBackup.set_phone(mPhone.getText().toString());
        }
        if ( isValidMail(mEmail.getText()) || mEmail.getText().length() == 0)
        {
            lDataBackup.set_email(mEmail.getText().toString());
        }


        lDataBackup.save(getApplicationContext());

        Log.i("TEST SVO", "sav_forms is filled:" + String.valueOf(lDataBackup.isFilled()));

        // Data is sent only when the forms store reports pending data. The update check then runs
        // before the form closes.
        if (PISDynamicFormsFactory.getInstance().is_dataToSend())
            PISDynamicFormsFactory.getInstance().sendData();

        Log.i(LOG_TAG, "CheckUpdate");
        MyPISServicesExtFactory.getInstance().checkCoreEngineDataUpdate();
        finish();


    }


    /**
     * Null or whitespace-only input is invalid. The pattern runs on the untrimmed text, so leading
     * or trailing spaces fail the match.
     */
    public boolean isValidMail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            if (String.valueOf(target).trim().length() > 0)
                return Patterns.EMAIL_ADDRESS.matcher(String.valueOf(target)).matches();
            else
                return false;
        }
    }

    /**
     * Same rules as isValidMail, using the platform phone pattern.
     */
    public boolean isValidPhone(CharSequence phone) {
        if (phone == null) {
            return false;
        } else {
            if (String.valueOf(phone).trim().length() > 0)
                return Patterns.PHONE.matcher(String.valueOf(phone)).matches();
            else
                return false;
        }
    }
}
