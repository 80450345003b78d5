/*
 * Provides a menu button that, when tapped, plays a slide-out animation and shows a MenuFragment
 * dialog highlighting a menu item named by an XML attribute. init reads that title, inflates the
 * button and wires its click to openMenu. openMenu creates the fragment once and reuses it on
 * later taps, and isVisible reports on that same fragment.
 */
package com.renvotia.palexpo.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.fragments.MenuFragment;

public class MenuButton extends RelativeLayout {

    private ImageButton mButton;
    private String mMenuItemTitleSelected;
    private MenuFragment mMenuFragment;

    /**
     * The constructors declare Exception because init may throw in edit mode when the attribute is
     * missing.
     */
    public MenuButton(Context context) throws Exception {
        super(context);
        init(null, 0);
    }

    public MenuButton(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        init(attrs, 0);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) throws Exception {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /* Private methods */
    private void init(AttributeSet attrs, int defStyle) throws Exception {
        // Index 0 of the MenuButton styleable holds the title of the menu item to highlight; the
        // array is recycled in finally even if the check throws.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MenuButton, defStyle, 0);
        try {
            mMenuItemTitleSelected = typedArray.getString(0);
            // The missing-attribute check runs only in edit mode, so at run time a null title is
            // passed on to the fragment.
            if (isInEditMode() && mMenuItemTitleSelected == null) {
                throw new Exception("You should specify the menuItemSelected attribute. This value should be the same than the MenuItem you want to highlight");
            }
        } finally {
            typedArray.recycle();
        }
        inflate(getContext(), R.layout.view_menu_button, this);

        mButton = (ImageButton) findViewById(R.id.button);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    /* Public methods */

    public void openMenu() {
        if (mMenuFragment == null) {
            // Created lazily on the first open and kept for later opens.
            mMenuFragment = MenuFragment.newInstance(mMenuItemTitleSelected);
        }
        Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_out_to_bottom_menu);
        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The dialog is shown as the animation starts, which needs the context to be an
                // Activity; the fixed tag identifies it in the fragment manager.
                mMenuFragment.show(((Activity) getContext()).getFragmentManager(), "MENU_FRAGMENT");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(buttonAnimation);

    }

    public boolean isVisible() {
        // False until openMenu has created the fragment at least once.
        return mMenuFragment != null && mMenuFragment.isMenuVisible();
    }


}
