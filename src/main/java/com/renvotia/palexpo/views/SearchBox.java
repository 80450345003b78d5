/*
 * Wraps an autocomplete text field and a close button into a search bar that broadcasts queries as
 * EventSearch posts on the default EventBus. Tapping the field shows the cursor and slides the
 * close button in. The keyboard's search action posts the typed text, while the close button
 * clears the field, posts an empty query and slides itself out. Suggestions come from the keywords
 * given to setKeywords, and every posted search also hides the soft keyboard.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.AutocompleteSearchAdapter;
import com.renvotia.palexpo.events.EventSearch;

import de.greenrobot.event.EventBus;

@SuppressWarnings("UnusedDeclaration")
public class SearchBox extends RelativeLayout {
    private RelativeLayout mSearchBox;
    private AutoCompleteTextView mInput;
    private ImageButton mCloseButton;
    private String[] mKeywords;
    private String mHint;

    public SearchBox(Context context) {
        super(context);
        init(null, 0);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBox, defStyle, 0);
        try {
            // Index 0 of the SearchBox styleable is the hint; it is null when the attribute is
            // absent.
            mHint = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
        inflate(getContext(), R.layout.view_searchbox, this);
        mSearchBox = (RelativeLayout) findViewById(R.id.searchbox);
        mInput = (AutoCompleteTextView) findViewById(R.id.searchbox_input);
        mCloseButton = (ImageButton) findViewById(R.id.searchbox_close);
        mInput.setHint(mHint);

        mInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is shown on tap and hidden on any editor action, so it appears only
                // while the user is typing.
                mInput.setCursorVisible(true);
                showCloseButton();
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                mInput.setCursorVisible(false);
                // Only the search action posts a query and returns true; for other actions, false
                // lets the system handle them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(mInput.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInput.setText("");
                // An empty text resets the search
                doSearch("");
                hideCloseButton();
            }
        });

    }

    /* Public methods */

    public void setKeywords(String[] names) {
        // Replaces the suggestion list; each call builds a new adapter over the given array.
        mKeywords = names;
        AutocompleteSearchAdapter adapter = new AutocompleteSearchAdapter(getContext(), R.layout.item_search_suggestion, mKeywords);
        mInput.setAdapter(adapter);
    }

    private void showCloseButton() {
        // Animates in only when not already visible, so repeated taps do not restart the slide.
        if (mCloseButton.getVisibility() != VISIBLE) {
            Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_in_from_top);
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mCloseButton.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mCloseButton.startAnimation(buttonAnimation);
        }
    }

    private void hideCloseButton() {
        // Always plays the slide-out, even if the button is already hidden, and sets INVISIBLE
        // only when it ends, so the button keeps its layout space.
        Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_out_to_top);
        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCloseButton.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mCloseButton.startAnimation(buttonAnimation);
    }

    private void doSearch(String text) {
        // Subscribers receive the raw text, including the empty string from the close button.
        EventBus.getDefault().post(new EventSearch(text));
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }

    public void setText(String mSearchString) {
        // Sets the field text without posting a search or showing the close button.
        mInput.setText(mSearchString);
    }
}
