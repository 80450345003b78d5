package com.renvotia.palexpo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.utils.Utils;

public class AttachedFileView extends RelativeLayout {

    private TextView mAttachedFileWeb;
    private View mAttachedFileWrapper;

    private String mAttachedFile;
    private String mSimpleAttachedFile;

    public AttachedFileView(Context context) {
        super(context);
        init(null, 0);
    }

    public AttachedFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AttachedFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        mAttachedFile = "";

        // Inflating into this view must come before the findViewById lookups below, which search
        // the inflated children.
        inflate(getContext(), R.layout.view_attachedfile, this);

        // Parent of the attached file layout
        mAttachedFileWrapper = findViewById(R.id.attachedfile_web);

        // Actual attached file web link
        mAttachedFileWeb = (TextView) findViewById(R.id.attachedfile_web_text);
    }

    /**
     * Paints the attached file field
     */
    public void paintView(String web, String simpleWeb) {
        // Only web decides visibility and the click target; simpleWeb is just the visible text.
        mAttachedFile = web;
        mSimpleAttachedFile = simpleWeb;
        paintWeb();
    }

    /**
     * Paints the attached link layout
     */
    private void paintWeb() {

        // The trim makes a whitespace-only address such as "   " count as blank, so the wrapper is
        // hidden.
        if (mAttachedFile != null
                && mAttachedFile.trim().length() != 0) {

            // Show the layout
            mAttachedFileWrapper.setVisibility(View.VISIBLE);
            mAttachedFileWeb.setText(mSimpleAttachedFile);

            // Set on click actions
            mAttachedFileWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAttachedFile.toUpperCase().startsWith("HTTP://")
                            || mAttachedFile.toUpperCase().startsWith("HTTPS://")
                            ) {
                        Utils.openBrowser(getContext(), mAttachedFile);
                    }
                    else {
                        Utils.openBrowser(getContext(), "http://" + mAttachedFile);
                    }
                }
            });
        }

        else {
            // Hide the layout
            mAttachedFileWrapper.setVisibility(View.GONE);
        }
    }


}
