/*
 * Shows Facebook and LinkedIn icons for a profile, and hides each one, or the whole row, when its
 * link is missing. paintView stores both links and paintWeb sets the visibility and click handlers
 * from them. Before the first paintView both links are empty.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.utils.Utils;

public class SocialNetworkLinkView extends RelativeLayout {

    private View mSocialNetworkWrapper;
    private View mFbWeb;
    private View mLinkedInWeb;
    private String mFbLink;
    private String mLinkedInLink;

    public SocialNetworkLinkView(Context context) {
        super(context);
        init(null, 0);
    }

    public SocialNetworkLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SocialNetworkLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /* Private methods */

    private void init(AttributeSet attrs, int defStyle) {
        // Starting from empty strings keeps paintWeb's checks valid before paintView is called.
        mFbLink = "";
        mLinkedInLink = "";
        inflate(getContext(), R.layout.view_socialnetwork_link, this);

        mSocialNetworkWrapper = findViewById(R.id.socialnetwork_web);
        mFbWeb = findViewById(R.id.fb_web_icon);
        mLinkedInWeb = findViewById(R.id.linkedin_web_icon);
    }

    /* Public methods */
    public void paintView(String fb, String linkedin) {
        mLinkedInLink = linkedin;
        mFbLink = fb;
        paintWeb();
    }

    private void paintWeb() {
        // A link counts as present when it is non-null and not blank after trimming, and the row
        // shows if either link is present. Example: fb "  " with a LinkedIn link gives a hidden
        // Facebook icon, a visible LinkedIn icon and a visible row.
        if ((mFbLink != null && mFbLink.trim().length() != 0) || (mLinkedInLink != null && mLinkedInLink.trim().length() != 0)) {
            if (mFbLink != null && mFbLink.trim().length() != 0) {
                mFbWeb.setVisibility(View.VISIBLE);
                //noinspection ConstantConditions
                mFbWeb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler reads the field at click time, so a later paintView changes
                        // where it opens.
                        Utils.openFacebook(getContext(), mFbLink);
                    }
                });
            } else {
                mFbWeb.setVisibility(View.GONE);
                // Clearing the listener stops a hidden icon from keeping an earlier link's
                // handler.
                mFbWeb.setOnClickListener(null);
            }
            if (mLinkedInLink != null && mLinkedInLink.trim().length() != 0) {
                mLinkedInWeb.setVisibility(View.VISIBLE);

                //noinspection ConstantConditions
                mLinkedInWeb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // LinkedIn opens in a browser, while Facebook goes through
                        // Utils.openFacebook.
                        Utils.openBrowser(getContext(), mLinkedInLink);
                    }
                });
            } else {
                mLinkedInWeb.setVisibility(View.GONE);
                mLinkedInWeb.setOnClickListener(null);
            }
            mSocialNetworkWrapper.setVisibility(View.VISIBLE);
        } else {
            mSocialNetworkWrapper.setVisibility(View.GONE);
        }

    }

}
