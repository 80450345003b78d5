/*
 * A RelativeLayout that inflates view_contact and keeps references to its title, address, web,
 * email and phone rows and their text views. Two custom attributes are read once during
 * construction: titleSuffix becomes the text of contact_title_prefix, and addContactButton decides
 * whether contact_add is wired up or hidden. When it is wired up, a click passes the current name,
 * address, web, email and phone values to ContactIntents.insertContact.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.NewsManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

import unnamed.ContactIntents;

public class ContactView extends RelativeLayout {
    /**
     * The click listener reads these fields when the click happens, not when the view is built.
     */
    private String name = "";
    private String title = "";
    private String address = "";
    private String web = "";
    private String email = "";
    private String phone = "";
    private View titleView;
    private TextView titleText;
    private View addressView;
    private TextView addressText;
    private View webView;
    private TextView webText;
    private View emailView;
    private TextView emailText;
    private View phoneView;
    private TextView phoneText;

    public ContactView(Context context) {
        super(context);
        init(null, 0);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The single-argument constructor passes null attrs; the returned array then gives only
        // defaults. In that case titleSuffix is null, which TextView.setText shows as empty text.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ContactView, defStyle, 0);
        String titleSuffix;
        boolean addContactButton;
        try {
            titleSuffix = typedArray.getString(R.styleable.ContactView_titleSuffix);
            addContactButton = typedArray.getBoolean(R.styleable.ContactView_addContactButton, false);
        } finally {
            // Each value must be read before recycle, which hands the array back to the framework.
            // Doing it in finally makes sure that happens even if a read throws.
            typedArray.recycle();
        }

        // Attaches the layout's children to this view, so every findViewById below depends on this
        // running first.
        inflate(getContext(), R.layout.view_contact, this);

        titleView = findViewById(R.id.contact_title);
        addressView = findViewById(R.id.contact_address);
        webView = findViewById(R.id.contact_web);
        emailView = findViewById(R.id.contact_email);
        phoneView = findViewById(R.id.contact_phone);

        titleText = (TextView) findViewById(R.id.contact_title_text);
        addressText = (TextView) findViewById(R.id.contact_address_text);
        webText = (TextView) findViewById(R.id.contact_web_text);
        emailText = (TextView) findViewById(R.id.contact_email_text);
        phoneText = (TextView) findViewById(R.id.contact_phone_text);

        TextView titlePrefixText = (TextView) findViewById(R.id.contact_title_prefix);
        titlePrefixText.setText(titleSuffix);

        View addView = findViewById(R.id.contact_add);
        // GONE hides the button and also frees its space in the layout.
        if (addContactButton) {
            addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactIntents.insertContact(getContext(), name, address, web, email, phone);
                }
            });
        } else {
            addView.setVisibility(GONE);
        }
    }
}
