/*
 * Stores a contact email and phone in a private SharedPreferences file, named from the app package
 * plus a fixed suffix, and reads them back. save writes both values together with a saved flag.
 * getFromPreferences returns null until that flag has been written, and otherwise a new instance
 * holding the stored values. isFilled reports whether either value has non-blank text.
 */
package com.renvotia.palexpo.activities.forms;

import android.content.Context;
import android.content.SharedPreferences;

public class FormsBackup {

    protected static String LOG_TAG = FormsBackup.class.getSimpleName();
    protected static String exhibitProfileDataPreferencesKey = "pisExhibitProfileDataPreferencesKey";
    protected static String isProfileDataSavedKey = "pisIsProfileDataSavedKey";
    protected static String emailKey = "pisemail";
    protected static String phoneKey = "pisphone";

    private void init() {
        set_email(null);
        set_phone(null);
    }
    public FormsBackup() {
        init();

    }

    /**
     * A null argument leaves both fields null, as with the default constructor.
     */
    public FormsBackup(FormsBackup obj) {
        init();
        if (obj != null) {
            set_email(obj.get_email());
            set_phone(obj.get_phone());
        }
    }

    public static FormsBackup getFromPreferences(Context pContext) {
        FormsBackup lFormDataPref = null;

        // The file name must match the one built in save, or a saved profile is never found.
        SharedPreferences lPrefs = pContext.getSharedPreferences(pContext.getApplicationInfo().packageName + "." +  exhibitProfileDataPreferencesKey, Context.MODE_PRIVATE);
        // If the flag was never written this returns null, so callers must handle a null result.
        if (lPrefs.getBoolean(isProfileDataSavedKey, false)) {
            lFormDataPref = new FormsBackup();
            lFormDataPref.set_email(lPrefs.getString(emailKey, null));
            lFormDataPref.set_phone(lPrefs.getString(phoneKey, null));
        }

        return lFormDataPref;
    }


    /**<b>isFilled</b>
     * <p>
     *  Check if any of the fields are filled
     *
     */
    public boolean isFilled() {
        boolean isFill = false;
        // Whitespace-only text counts as empty; for example, email "  " with phone "555" gives
        // true, and both null gives false.
        if (get_email() != null && get_email().trim().length()>0) {
            isFill = true;
        }
        if (get_phone() != null && get_phone().trim().length()>0) {
            isFill = true;
        }
        return isFill;
    }


    /**<b>save</b>
     * <p>
     *  Save the email and/or telephone provided by the user
     */
    public void save(Context pContext) {
        SharedPreferences lPrefs = pContext.getSharedPreferences(pContext.getApplicationInfo().packageName + "." +  exhibitProfileDataPreferencesKey, Context.MODE_PRIVATE);

        // A null value passed to putString removes that key, so a later getString returns the null
        // default. apply updates the in-memory values at once and writes to disk asynchronously.
        lPrefs.edit().
                putString(emailKey, get_email()).
                putString(phoneKey, get_phone()).
                putBoolean(isProfileDataSavedKey, true).apply();
    }

    @Override
    public String toString() {
        return "\nFormsBackup{" +
                "\n   _email=\'" + _email + "\',\n    _phone=\'" + _phone + "\'}";
    }


    // ------------------------------------------------------------------------------
    //     Variables
    //
    private String _email;
    private String _phone;


    //
    // Variables
    // ------------------------------------------------------------------------------

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_phone() {
        return _phone;
    }

    public void set_phone(String _phone) {
        this._phone = _phone;
    }
}
