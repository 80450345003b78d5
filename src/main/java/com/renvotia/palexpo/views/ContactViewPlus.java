/*
 * Shows a contact card from the view_contact layout with address, web, email and phone rows, an
 * optional add-contact button and a title prefix from XML attributes, while keeping the title row
 * hidden. init reads the attributes, inflates the layout and wires the button; paintView stores
 * six strings and repaints each row. Every click handler reads the stored fields when tapped, so
 * it uses the latest paintView values, or the empty strings from init if paintView never ran.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.utils.Utils;

/**
 * this is the copy of com.renvotia.palexpo.views.ContactView
 * but with title field removed
 */
public class ContactViewPlus extends RelativeLayout {

    private View mContactTitleWrapper;
    private View mContactAddressWrapper;
    private View mContactWebWrapper;
    private View mContactEmailWrapper;
    private View mContactPhoneWrapper;

    private TextView mContactTitle;
    private TextView mContactAddress;
    private TextView mContactWeb;
    private TextView mContactEmail;
    private TextView mContactPhone;

    private String mContactName, mName, mWeb, mAddress, mEmail, mPhoneNumber;

    public ContactViewPlus(Context context) {
        super(context);
        init(null, 0);
    }

    public ContactViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ContactViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        mContactName = "";
        mName = "";
        mWeb = "";
        mAddress = "";
        mEmail = "";
        mPhoneNumber = "";

        // Reads the ContactView styleable, so XML for this view takes the same attributes as
        // ContactView, with the same indexes.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ContactView, defStyle, 0);

        boolean addContactButton;
        String titleSuffix;
        try {
            // indexes within R.styleable.ContactView: 1 = title prefix, 0 = add-contact flag
            titleSuffix = a.getString(1);
            addContactButton = a.getBoolean(0, false);
        } finally {
            // The finally block recycles the array even when a read throws, and the array must not
            // be touched afterwards.
            a.recycle();
        }

        // The views below exist only after this inflation, so every findViewById must follow it.
        inflate(getContext(), R.layout.view_contact, this);

        mContactTitleWrapper = findViewById(R.id.contact_title);
        mContactAddressWrapper = findViewById(R.id.contact_address);
        mContactWebWrapper = findViewById(R.id.contact_web);
        mContactEmailWrapper = findViewById(R.id.contact_email);
        mContactPhoneWrapper = findViewById(R.id.contact_phone);

        mContactTitle = (TextView)findViewById(R.id.contact_title_text);
        mContactAddress = (TextView)findViewById(R.id.contact_address_text);
        mContactWeb = (TextView)findViewById(R.id.contact_web_text);
        mContactEmail = (TextView)findViewById(R.id.contact_email_text);
        mContactPhone = (TextView)findViewById(R.id.contact_phone_text);

        TextView prefix = (TextView)findViewById(R.id.contact_title_prefix);
        prefix.setText(titleSuffix);

        View add = findViewById(R.id.contact_add);
        // The button is wired only when the XML flag is true; otherwise GONE removes it from the
        // layout. A tap sends the contact name and the stored web, address, email and phone, as
        // they are at tap time.
        if (addContactButton) {
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.addContact(getContext(), mContactName, mWeb, mAddress, mEmail, mPhoneNumber);
                }
            });
        } else {
            add.setVisibility(GONE);
        }
    }

    /**
     * Stores all six values before repainting. A null or blank address, web, email or phone hides
     * its row, and the title never shows.
     */
    public void paintView(String contactName, String title, String address, String web, String email, String phoneNumber) {
        mContactName = contactName;
        mName = title;
        mAddress = address;
        mWeb = web;
        mEmail = email;
        mPhoneNumber = phoneNumber;

        paintName();
        paintAddress();
        paintWeb();
        paintEmail();
        paintPhone();
    }

    /**
     * Runs on every paintView, so the title row stays GONE whatever title is passed in.
     */
    private void paintName() {
        // we just want to hide title field
        mContactTitleWrapper.setVisibility(View.GONE);
    }

    private void paintAddress() {
        if (mAddress == null || mAddress.trim().length() == 0) {
            mContactAddressWrapper.setVisibility(View.GONE);
        } else {
            mContactAddressWrapper.setVisibility(View.VISIBLE);
            mContactAddress.setText(mAddress);

            // Replaces any earlier listener on each repaint and reads mAddress only when tapped.
            mContactAddressWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openMapWithAddress(mAddress, getContext());
                }
            });
        }
    }

    private void paintWeb() {
        if (mWeb == null || mWeb.trim().length() == 0) {
            mContactWebWrapper.setVisibility(View.GONE);
        } else {
            mContactWebWrapper.setVisibility(View.VISIBLE);
            mContactWeb.setText(mWeb);

            mContactWebWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWeb.startsWith("http://") || mWeb.startsWith("https://")) {
                        Utils.openBrowser(getContext(), mWeb);
                    } else {
                        Utils.openBrowser(getContext(), "http://" + mWeb);
                    }
                }
            });
        }
    }

    private void paintEmail() {
        if (mEmail == null || mEmail.trim().length() == 0) {
            mContactEmailWrapper.setVisibility(View.GONE);
        } else {
            mContactEmailWrapper.setVisibility(View.VISIBLE);
            mContactEmail.setText(mEmail);

            mContactEmailWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored address followed by two empty strings.
                    Utils.sendEmail(getContext(), mEmail, "","");
                }
            });
        }
    }

    private void paintPhone() {
        if (mPhoneNumber == null || mPhoneNumber.trim().length() == 0) {
            mContactPhoneWrapper.setVisibility(View.GONE);
        } else {
            mContactPhoneWrapper.setVisibility(View.VISIBLE);
            mContactPhone.setText(mPhoneNumber);

            // Reads mPhoneNumber at tap time, so a later paintView changes the number dialled.
            mContactPhoneWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.callPhoneNumber(getContext(), mPhoneNumber);
                }
            });
        }
    }
}
