/*
 * Email input field that sets the keyboard to email entry. On submit it saves its text to
 * PISDynamicFormsFactory under its key name, when the text is a valid address.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;

public class PISEmail1EditText extends PISFieldEditText {
    public static final String TAG = PISEmail1EditText.class.getSimpleName();
    public PISEmail1EditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PISEmail1EditText(Context context, AttributeSet set) {
        super(context, set);
        init(context, set, 0);
    }

    public PISEmail1EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public boolean submit() {
        // Returns true only when the value was saved, which needs a non-blank key name, valid text
        // and an initialized factory. In every other case nothing is saved.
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
                result = Patterns.EMAIL_ADDRESS.matcher(t).matches();
            }
        }
        return result;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
