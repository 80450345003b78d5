/*
 * Edit field that applies one of four bundled BentonSans fonts from the font attribute. When
 * keyboard_dismiss_cursor_visible is false, it hides its cursor as Back closes the keyboard.
 * init() caches each font in this class's own static fields on first use, so all FontEditText
 * instances share one Typeface per font. It also stores the cursor flag that onKeyPreIme() checks
 * on every pre-IME key event.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renvotia.palexpo.R;

public class FontEditText extends EditText {

	// region CONSTANTS **************************************************************************** >

    public static final String LOG_TAG = FontEditText.class.getSimpleName();

	private static final int FONT_BENTON_SANS_BOOK = 0;
	private static final int FONT_BENTON_SANS_BOLD = 1;
	private static final int FONT_BENTON_SANS_LIGHT = 2;
	private static final int FONT_BENTON_SANS_BLACK = 3;

	// endregion CONSTANTS ************************************************************************* /

	// region MEMBERS ****************************************************************************** >

	public static Typeface tfBentonSansBold;
	public static Typeface tfBentonSansLight;
	public static Typeface tfBentonSansBlack;
	public static Typeface tfBentonSansBook;

	/**
	 * Java's default is false, but init() sets it to true before reading XML, so only an explicit
	 * false turns on cursor hiding; in the layout preview it stays false.
	 */
	private boolean mCursorVisibleWhenDismissKeyboard;

	// endregion MEMBERS *************************************************************************** /

	// region CONSTRUCTOR ************************************************************************** >

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs,defStyle);
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FontEditText(Context context) {
		super(context);
		init(context, null, 0);
	}

	// endregion CONSTRUCTOR *********************************************************************** /

	// region LIFE CYCLE *************************************************************************** >

	private void init(Context context, AttributeSet attrs, int defStyle) {

		// The layout preview skips attribute reading and asset loading.
		if(!isInEditMode()) {

			mCursorVisibleWhenDismissKeyboard = true;

			TypedArray typedArray = getContext().obtainStyledAttributes(
					attrs,
					R.styleable.FontTextView,
					defStyle,
					0);

			try {

				// For example, font=3 gives Black; no attribute gives 0 and Book, as does any
				// unmatched number.
				int index = typedArray.getInt(R.styleable.FontTextView_font, FONT_BENTON_SANS_BOOK);
				mCursorVisibleWhenDismissKeyboard = typedArray.getBoolean(R.styleable.FontTextView_keyboard_dismiss_cursor_visible, true);

				switch (index) {
					case FONT_BENTON_SANS_BOLD:
						// The asset is read only on the first request for this font within this
						// class.
						if (tfBentonSansBold == null) {
							tfBentonSansBold = Typeface.createFromAsset(context.getAssets(), "BentonSans-Bold.ttf");
						}
						setTypeface(tfBentonSansBold);
						break;

					case FONT_BENTON_SANS_LIGHT:
						if (tfBentonSansLight == null) {
							tfBentonSansLight = Typeface.createFromAsset(context.getAssets(), "BentonSans-Light.ttf");
						}
						setTypeface(tfBentonSansLight);
						break;


					case FONT_BENTON_SANS_BLACK:
						if (tfBentonSansBlack == null) {
							tfBentonSansBlack = Typeface.createFromAsset(context.getAssets(), "BentonSans-Black.ttf");
						}
						setTypeface(tfBentonSansBlack);
						break;

					case FONT_BENTON_SANS_BOOK:
					default:
						if (tfBentonSansBook == null) {
							tfBentonSansBook = Typeface.createFromAsset(context.getAssets(), "BentonSans-Book.ttf");
						}
						setTypeface(tfBentonSansBook);
						break;
				}

			} finally {
				// Always recycled, even if createFromAsset throws.
				typedArray.recycle();
			}
		}
	}

	// endregion LIFE CYCLE ************************************************************************ /

	// region OVERRIDES **************************************************************************** >

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		boolean value = false;

		// Only Back is intercepted, and only when the cursor should hide; other keys go to the
		// normal pre-IME path, and its result is returned.
		if ( (event.getKeyCode() == KeyEvent.KEYCODE_BACK)   && ( !mCursorVisibleWhenDismissKeyboard ) )
		{
			// Delivers Back to this view and hides the cursor, then returns false so the input
			// method still gets Back and closes the keyboard.
			dispatchKeyEvent(event);
			setCursorVisible(false);
		} else {
			value = super.onKeyPreIme(keyCode, event);
		}

		return value;
	}
	// endregion OVERRIDES ************************************************************************* /

}
