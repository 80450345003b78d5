/*
 * A compound view that picks one of two back-button layouts from a styled integer attribute, then
 * makes that layout's button act as the back key. The host context must be an Activity, because
 * the click handler casts it before calling onBackPressed.
 */
package com.renvotia.palexpo.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvotia.palexpo.R;

public class BackButton extends RelativeLayout {

  private static final int TYPE_LEFT = 0;
  private static final int TYPE_CENTER = 1;


  public BackButton(Context context) {
    super(context);
    init(null, 0);
  }

  public BackButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public BackButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {

    // Get the attributes
    final TypedArray styledAttributes = getContext().obtainStyledAttributes(
      attrs, R.styleable.BackButton, defStyle, 0);

    int typeLayout;
    try {
      // Index 0 is the first attribute of the BackButton styleable; 0 is the default, so the left
      // layout is used when it is unset.
      typeLayout = styledAttributes.getInt(0, 0);
    } finally {
      // Recycling in finally releases the TypedArray even if reading fails.
      styledAttributes.recycle();
    }

    // Get the correct layout
    switch (typeLayout) {
      case TYPE_LEFT:
        inflate(getContext(), R.layout.view_back_button_left, this);
        break;
      case TYPE_CENTER:
        inflate(getContext(), R.layout.view_back_center, this);
        break;
    }

    // This lookup runs after inflation, so it finds the button in whichever layout was chosen.
    findViewById(R.id.button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Activity)getContext()).onBackPressed();
      }
    });
  }
}
