/*
 * Shows a full-size overlay with a positive and a negative answer button inside a container passed
 * by the caller, sliding it in from the right. show() adds the view at the container's measured
 * size. The positive button slides it out to the left and hides the container's other children as
 * it starts; the negative button slides it out to the right. Both exits remove the view from its
 * parent when the animation ends, and only then report the answer through EmbeddedDialogCallback,
 * if one was given.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.renvotia.palexpo.R;

public class EmbeddedDialog extends RelativeLayout {

	// region CONSTANT ***************************************************************************** >

	public static final int LAYOUT_TYPE_ONE_LINE = 0;
	public static final int LAYOUT_TYPE_TWO_LINES = 1;

	private static final int BACKGROUND_NOT_SET = -1;

	//endregion CONSTANT ************************************************************************** /

	// region MEMBERS ***************************************************************************** >

	private int mLayoutType = LAYOUT_TYPE_ONE_LINE;
	/**
	 * Resource id applied to the mainView child; it stays at the sentinel unless a constructor
	 * argument or XML attribute sets it.
	 */
	private int mBackgroundResurce = BACKGROUND_NOT_SET;
	private EmbeddedDialogCallback mDialogCallback;
	/**
	 * Set only by show(); while it is null, the background clearing in hideLeft() and
	 * hideContent() do nothing.
	 */
	private ViewGroup mParent;

	//endregion MEMBERS ************************************************************************** /

	// region CONSTRUCTOR ************************************************************************* >

	public EmbeddedDialog(Context context, EmbeddedDialogCallback dialogCallback){
		super(context);
		mDialogCallback = dialogCallback;
		init(null, 0);
	}

	/**
	 * With null attrs no XML value exists, so the layout type and background given here are what
	 * init() ends up using.
	 */
	public EmbeddedDialog(Context context, EmbeddedDialogCallback dialogCallback, int layout_type, int backgroundResurce){
		super(context);
		mLayoutType = layout_type;
		mBackgroundResurce = backgroundResurce;
		mDialogCallback = dialogCallback;
		init(null, 0);
	}

	public EmbeddedDialog(Context context) {
		super(context);
		init(null, 0);
	}

	public EmbeddedDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public EmbeddedDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	//endregion CONSTRUCTOR *********************************************************************** /

	// region INIT ******************************************************************************** >

	private void init(AttributeSet attrs, int defStyle){

		TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.EmbeddedDialog, defStyle, 0
		);

		// XML attributes override the values set by the constructor, which serve as defaults
		try {
			mLayoutType = a.getInt(R.styleable.EmbeddedDialog_layout_type, mLayoutType);
			mBackgroundResurce = a.getInt(R.styleable.EmbeddedDialog_background_color, mBackgroundResurce);

		} finally {
			a.recycle();
		}

		// Any value other than LAYOUT_TYPE_TWO_LINES, e.g. 5, reaches the default branch and gets
		// the one-line layout.
		switch(mLayoutType){

			case LAYOUT_TYPE_TWO_LINES:
				inflate(getContext(), R.layout.view_embedded_dialog_two_lines, this);
				break;

			case LAYOUT_TYPE_ONE_LINE:
			default:
				inflate(getContext(), R.layout.view_embedded_dialog_one_line, this);
				break;

		}

		// Skipped when no background was given, e.g. with the callback-only constructor, so the
		// inflated layout keeps its own background.
		if(mBackgroundResurce != BACKGROUND_NOT_SET){
			findViewById(R.id.mainView).setBackgroundResource(mBackgroundResurce);
		}

		// A clickable view consumes touch events, so taps on the dialog don't fall through to the
		// views it covers.
		this.setClickable(true);

		findViewById(R.id.dialog_positve_answer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLeft();
			}
		});

		findViewById(R.id.dialog_negative_answer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRight();
			}
		});

	}

	//endregion INIT ****************************************************************************** /


	// region PUBLIC METHODS ********************************************************************** >

	public void show(ViewGroup parent){

		// Kept for hideLeft().
		mParent = parent;

		// Measured sizes are 0 until the parent has been through a measure pass, so show() needs
		// an already laid-out parent for the dialog to cover it.
		int height = mParent.getMeasuredHeight();
		int width = mParent.getMeasuredWidth();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

		mParent.addView(this, lp);

		Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_in_from_right);

		startAnimation(buttonAnimation);
	}

	public void hideLeft(){
		Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_out_to_left);

		buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Clearing the parent's background and hiding its other children at the start
				// leaves only the sliding dialog visible during the exit.
				if(mParent != null)
					mParent.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
				hideContent();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((ViewGroup) getParent()).removeView(EmbeddedDialog.this);

				// The callback fires after the view has been removed, so the receiver already sees
				// the container without the dialog.
				if(mDialogCallback != null)
					mDialogCallback.onPositiveButtonClicked();
			}
		});

		startAnimation(buttonAnimation);
	}

	/**
	 * Sets every other child of mParent to INVISIBLE rather than GONE, so they keep their space in
	 * the layout.
	 */
	private void hideContent() {
		if(mParent != null){
			for(int i = 0; i < mParent.getChildCount(); i++){
				View v = mParent.getChildAt(i);
				if ( v != this ){
					mParent.getChildAt(i).setVisibility(INVISIBLE);
				}
			}
		}
	}

	/**
	 * Unlike hideLeft(), this leaves the parent's background and other children untouched and
	 * reports onNegativeButtonClicked().
	 */
	public void hideRight(){
		Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_out_to_right);

		buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewGroup vg = ((ViewGroup) getParent());
				vg.removeView(EmbeddedDialog.this);

				if(mDialogCallback != null)
					mDialogCallback.onNegativeButtonClicked();

			}
		});

		startAnimation(buttonAnimation);
	}

	//endregion PUBLIC METHODS ******************************************************************** /

}
