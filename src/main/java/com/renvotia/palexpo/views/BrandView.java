/*
 * Shows one brand's details as a set of rows (logo, name, address, web, email, phone) inflated
 * from a layout, and hides each row whose value is missing or blank. paintView copies the brand's
 * values and computed icon paths into fields. Each paint method then reads its field, toggles its
 * row's visibility, sets the text and loads the icon with Glide; the address, web, email and phone
 * methods also attach a click action. The click handlers read the fields when tapped, so they act
 * on whatever paintView stored last. init must run before paintView, because the row views come
 * from the inflated layout.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Brand;
import com.renvotia.palexpo.utils.Utils;

public class BrandView extends RelativeLayout {

    /**
     * The wrapper views are the rows whose visibility the paint methods toggle and that receive
     * the click listeners.
     */
    private View mBrandLogoWrapper;
    private View mBrandNameWrapper;
    private View mBrandAddressWrapper;
    private View mBrandWebWrapper;
    private View mBrandEmailWrapper;
    private View mBrandPhoneWrapper;

    private ImageView mBrandLogoIcon;
    private ImageView mBrandNameIcon;
    private TextView mBrandName;
    private ImageView mBrandAddressIcon;
    private TextView mBrandAddress;
    private ImageView mBrandWebIcon;
    private TextView mBrandWeb;
    private ImageView mBrandEmailIcon;
    private TextView mBrandEmail;
    private ImageView mBrandPhoneIcon;
    private TextView mBrandPhone;

    /**
     * Values shown by the rows, with the Icon fields holding image paths for Glide. init sets only
     * the first six to empty strings, so the icon paths stay null until paintView fills them.
     */
    private String mName, mWeb, mAddress, mEmail, mPhoneNumber, mLogo, mNameIcon, mAddressIcon, mWebIcon, mEmailIcon, mPhoneNumberIcon;

    /**
     * Each constructor ends in init, so a view created in code or inflated from XML gets the same
     * child views.
     */
    public BrandView(Context context) {
        super(context);
        init(null, 0);
    }

    public BrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BrandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        mName = "";
        mWeb = "";
        mAddress = "";
        mEmail = "";
        mPhoneNumber = "";
        mLogo = "";

        // Inflating with this view as the root adds the layout's children to it, and the
        // findViewById lookups below only work after this call.
        inflate(getContext(), R.layout.view_brand, this);

        mBrandLogoWrapper = findViewById(R.id.brand_logo);
        mBrandNameWrapper = findViewById(R.id.brand_name);
        mBrandAddressWrapper = findViewById(R.id.brand_address);
        mBrandWebWrapper = findViewById(R.id.brand_web);
        mBrandEmailWrapper = findViewById(R.id.brand_email);
        mBrandPhoneWrapper = findViewById(R.id.brand_phone);

        mBrandLogoIcon = (ImageView)findViewById(R.id.brand_logo_icon);
        mBrandName = (TextView)findViewById(R.id.brand_name_text);
        mBrandNameIcon = (ImageView)findViewById(R.id.brand_name_icon);
        mBrandAddress = (TextView)findViewById(R.id.brand_address_text);
        mBrandAddressIcon = (ImageView)findViewById(R.id.brand_address_icon);
        mBrandWeb = (TextView)findViewById(R.id.brand_web_text);
        mBrandWebIcon = (ImageView)findViewById(R.id.brand_web_icon);
        mBrandEmail = (TextView)findViewById(R.id.brand_email_text);
        mBrandEmailIcon = (ImageView)findViewById(R.id.brand_email_icon);
        mBrandPhone = (TextView)findViewById(R.id.brand_phone_text);
        mBrandPhoneIcon = (ImageView)findViewById(R.id.brand_phone_icon);
    }

    /**
     * Fills every row from a brand. Nothing happens unless the brand exists and its name has at
     * least one non-whitespace character; a name of "  ", for example, leaves the view showing
     * what it showed before. It may be called again to replace the content.
     */
    public void paintView(Brand brand) {

        if (brand != null && brand.getName() != null && !brand.getName().isEmpty() && brand.getName().trim().length() > 0) {

            mName = brand.getName();
            mLogo = brand.getLogo();

            // An empty logo falls back to a web path built from the raw logo in the pictures
            // folder; any other value is used as it is.
            if (mLogo.equalsIgnoreCase("")) {
                mLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(brand.getRawLogo(), "pictures");
            }
            // The name row reuses the logo image as its icon.
            mNameIcon = mLogo;

            mWeb = brand.getUrl();
            // Each row's icon path is a string resource turned into a web path in the pictures
            // folder.
            mWebIcon = MyApplication.getWebResourcesPathForRenvoTiaSDK(getResources().getString(R.string.internet), "pictures");

            mAddress = brand.getAdress();
            mAddressIcon = MyApplication.getWebResourcesPathForRenvoTiaSDK(getResources().getString(R.string.address), "pictures");

            mEmail = brand.getEmail();
            mEmailIcon = MyApplication.getWebResourcesPathForRenvoTiaSDK(getResources().getString(R.string.internet), "pictures");

            mPhoneNumber = brand.getPhone();
            mPhoneNumberIcon = MyApplication.getWebResourcesPathForRenvoTiaSDK(getResources().getString(R.string.phone), "pictures");

            // Each paint call touches only its own row, so their order does not change the result.
            paintLogo();
            paintName();
            paintAddress();
            paintWeb();
            paintEmail();
            paintPhone();
        }
    }



    /**
     * Local placeholder image path, resolved with getResourcesPathForRenvoTiaSDK rather than
     * the web variant used for the icons.
     */
    private String getPathNologo() {

        String pathPicture = MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png", "pictures");

        return pathPicture;
    }

    /**
     * Shows the logo row only for a non-null, non-blank path. Glide loads the path asynchronously
     * and shows the local no-logo image until it arrives; centerCrop fills the icon's bounds and
     * crops the overflow.
     */
    private void paintLogo() {

        if (mLogo != null) {
            if (mLogo.trim().length() > 0) {
                mBrandLogoWrapper.setVisibility(View.VISIBLE);

                // The placeholder is decoded from the local file each time the logo is painted.
                Drawable lDr = Drawable.createFromPath(getPathNologo());
                Glide.with(getContext()).load(mLogo).placeholder(lDr).centerCrop().into(mBrandLogoIcon);
            } else {
                mBrandLogoWrapper.setVisibility(View.GONE);
            }
        } else {
            mBrandLogoWrapper.setVisibility(View.GONE);
        }
    }



    /**
     * Uses the same visibility rule as the logo row. A blank icon path hides only the icon, and
     * INVISIBLE keeps its space in the layout while the name text stays shown.
     */
    private void paintName() {
        if (mName != null) {
            if (mName.trim().length() > 0) {
                mBrandNameWrapper.setVisibility(View.VISIBLE);
                mBrandName.setText(mName);

                if (mNameIcon.trim().length() > 0) {
                    Drawable lDr = Drawable.createFromPath(getPathNologo());
                    Glide.with(getContext()).load(mNameIcon).placeholder(lDr).centerCrop().into(mBrandNameIcon);
                } else {
                    mBrandNameIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mBrandNameWrapper.setVisibility(View.GONE);
            }
        } else {
            mBrandNameWrapper.setVisibility(View.GONE);
        }
    }

    private void paintAddress() {
        if (mAddress != null) {
            if (mAddress.trim().length() > 0) {
                mBrandAddressWrapper.setVisibility(View.VISIBLE);
                mBrandAddress.setText(mAddress);

                // The listener reads mAddress at tap time rather than copying it, so a later
                // paintView changes the address that opens in the map.
                mBrandAddressWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openMapWithAddress(mAddress, getContext());
                    }
                });

                if (mAddressIcon.trim().length() > 0) {
                    // The address, web, email and phone icons use a bundled drawable as
                    // placeholder instead of the no-logo file.
                    Glide.with(getContext()).load(mAddressIcon).placeholder(getResources().getDrawable(R.drawable.picto_adress)).centerCrop().into(mBrandAddressIcon);
                } else {
                    mBrandAddressIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mBrandAddressWrapper.setVisibility(View.GONE);
            }
        } else {
            mBrandAddressWrapper.setVisibility(View.GONE);
        }
    }

    private void paintWeb() {

        if (mWeb != null) {
            if (mWeb.trim().length() > 0) {
                mBrandWebWrapper.setVisibility(View.VISIBLE);
                mBrandWeb.setText(mWeb);

                mBrandWebWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mWeb.startsWith("http://") || mWeb.startsWith("https://")) {
                            Utils.openBrowser(getContext(), mWeb);
                        } else {
                            Utils.openBrowser(getContext(), "http://" + mWeb);
                        }
                    }
                });

                if (mWebIcon.trim().length() > 0) {
                    Glide.with(getContext()).load(mWebIcon).placeholder(getResources().getDrawable(R.drawable.web_detail)).centerCrop().into(mBrandWebIcon);
                } else {
                    mBrandWebIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mBrandWebWrapper.setVisibility(View.GONE);
            }
        } else {
            mBrandWebWrapper.setVisibility(View.GONE);
        }
    }

    private void paintEmail() {
        if (mEmail != null) {
            if (mEmail.trim().length() > 0) {
                mBrandEmailWrapper.setVisibility(View.VISIBLE);
                mBrandEmail.setText(mEmail);

                mBrandEmailWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the stored address followed by two empty strings.
                        Utils.sendEmail(getContext(), mEmail, "", "");
                    }
                });

                if (mEmailIcon.trim().length() > 0) {
                    Glide.with(getContext()).load(mEmailIcon).placeholder(getResources().getDrawable(R.drawable.email_detail)).centerCrop().into(mBrandEmailIcon);
                } else {
                    mBrandEmailIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mBrandEmailWrapper.setVisibility(View.GONE);
            }
        } else {
            mBrandEmailWrapper.setVisibility(View.GONE);
        }
    }

    private void paintPhone() {
        if (mPhoneNumber != null) {

            if (mPhoneNumber.trim().length() > 0) {
                mBrandPhoneWrapper.setVisibility(View.VISIBLE);
                mBrandPhone.setText(mPhoneNumber);

                mBrandPhoneWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.callPhoneNumber(getContext(), mPhoneNumber);
                    }
                });

                if (mPhoneNumberIcon.trim().length() > 0) {
                    Glide.with(getContext()).load(mPhoneNumberIcon).placeholder(getResources().getDrawable(R.drawable.phone_detail)).centerCrop().into(mBrandPhoneIcon);
                } else {
                    mBrandPhoneIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mBrandPhoneWrapper.setVisibility(View.GONE);
            }
        } else {
            mBrandPhoneWrapper.setVisibility(View.GONE);
        }
    }
}
