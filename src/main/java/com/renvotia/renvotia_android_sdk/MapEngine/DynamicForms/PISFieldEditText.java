/*
 * Base EditText for dynamic form fields, holding the key name under which a value is saved. Its
 * submit reports success without saving anything, and its isValid rejects every text. The email
 * and phone fields override both methods.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PISFieldEditText extends AppCompatEditText {

    /**
     * Null after construction until set_keyName is called, as populateFields does. The subclasses
     * save nothing while it is null or blank.
     */
    private String keyName;

    public PISFieldEditText(Context context) {
        super(context);
        init(context, null, 0);

    }

    public PISFieldEditText(Context context, AttributeSet set) {
        super(context, set);
        init(context, set, 0);

    }

    public PISFieldEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
         this.set_keyName(null);
        if (isInEditMode()){
        }


    }


    public boolean submit() {

        boolean result = true;

        return result;
    }

    public boolean isValid(CharSequence text) {
        boolean result = false;


        return result;

    }

    public String get_keyName() {
        return keyName;
    }

    public void set_keyName(String keyName) {
        this.keyName = keyName;
    }
}
