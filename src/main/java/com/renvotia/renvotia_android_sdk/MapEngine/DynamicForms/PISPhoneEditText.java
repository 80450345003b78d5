package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;

import java.util.Locale;

/**
 * Phone form field using the phone input type. It saves its text under its key only when the text
 * matches Patterns.PHONE.
 */
public class PISPhoneEditText extends PISFieldEditText {

    public static final String TAG =  PISPhoneEditText.class.getSimpleName();

    public PISPhoneEditText(Context context) {
        super(context);
        init(context, null, 0);

    }

    public PISPhoneEditText(Context context, AttributeSet set) {
        super(context, set);
        init(context, set, 0);

    }

    public PISPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Formatting starts once the trimmed text is longer than 8 characters. On API 21 and later,
     * the default locale's country code serves as the region, e.g. "FR". The result only
     * goes to super.onTextChanged, with lengthAfter set to its length; the field's text is not set
     * here.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        String currentLoc = Locale.getDefault().getCountry();
        String result = String.valueOf(text);
        if (result != null && result.trim().length() > 8) {
            String formatted;
            if (Build.VERSION.SDK_INT >= 21) {
                formatted = PhoneNumberUtils.formatNumber(result, currentLoc.toUpperCase());
            } else {
                formatted = PhoneNumberUtils.formatNumber(result);
            }
            // formatNumber returns null when the number cannot be formatted
            if (formatted != null) {
                result = formatted;
            }
        }
        super.onTextChanged(result, start,  lengthBefore, result.length());
    }



    /**
     * Starts from false and returns true only when the text was saved.
     */
    @Override
    public boolean submit() {
        boolean result = false;
        if (this.get_keyName() != null && this.getText() != null && PISDynamicFormsFactory.getInstance().is_initialized()){
            if (this.get_keyName().trim().length() > 0 && this.isValid(this.getText())) {
                String t = String.valueOf(this.getText());
                PISDynamicFormsFactory.getInstance().saveText(this.get_keyName(), t);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isValid(CharSequence text) {
        boolean result = false;
        String t;
        if (text != null) {
            t = String.valueOf(text);
            if (t.trim().length() > 0) {
                result = Patterns.PHONE.matcher(t).matches();
            }
        }
        return result;
    }
}
