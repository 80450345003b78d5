/*
 * Stateless static helpers used by the screens. They launch other apps through intents (map
 * search, dialer, contact insert, browser, Facebook, email and Wi-Fi settings) and show OK
 * dialogs. They also check strings, measure and animate view heights, and read connectivity and
 * screen metrics. Each helper takes the Context or Resources it needs from the caller. Only
 * openMapWithAddress checks that some app can handle its intent. The other launchers start the
 * activity directly, so an ActivityNotFoundException can reach the caller.
 */
package com.renvotia.palexpo.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renvotia.palexpo.R;

import java.util.ArrayList;

public class Utils {

    public static void openMapWithAddress(String address, Context context) {
        // A geo URI at 0,0 with a q parameter asks the map app to search for the text instead of
        // showing coordinates.
        Uri geoUri = Uri.parse("geo:0,0?q=" + address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(geoUri);

        PackageManager packageManager = context.getPackageManager();
        // Starts only when some installed app resolves the intent; otherwise the call does
        // nothing.
        if (intent.resolveActivity(packageManager) != null) {
            context.startActivity(intent);
        }
    }

    public static void callPhoneNumber(Context context, String phone) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the dialer without placing the call. Dashes and spaces are
        // removed first, so "01 23-45" becomes "012345".
        phoneIntent.setData(Uri.parse("tel:" + phone.replace("-","").replace(" ","")));
        context.startActivity(Intent.createChooser(phoneIntent, context.getString(R.string.call_number)));
    }

    /**
     * Opens the contact insert screen with the fields filled in. The website goes in as a separate
     * data row, and the phone, email and postal entries are all marked as work.
     */
    public static void addContact(Context context, String name, String web, String address, String email, String phone) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        ContentValues row3 = new ContentValues();
        row3.put(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        row3.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME);
        row3.put(ContactsContract.Data.DATA1, web);
        data.add(row3);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);

        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        context.startActivity(intent);
    }

    /**
     * With canBeEmpty set, null or "" passes and anything else must match the email pattern.
     * Without it, the value must be non-empty and match. A string of spaces is not empty here, so
     * it must match either way.
     */
    public static boolean validateEmail(String email, boolean canBeEmpty) {
        boolean isValid = false;
        if(canBeEmpty) {
            if(TextUtils.isEmpty(email) || android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                isValid = true;
            }
        } else {
            if(!TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    public static int getRealWidthOfView(View view) {
        // Both specs are UNSPECIFIED with size 0, so the view reports its natural width,
        // unconstrained by its parent.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int measuredWidth = view.getMeasuredWidth();
        return measuredWidth;
    }

    public static void collapse(final View view, int duration, Animation.AnimationListener listener) {
        // Starts from the last measured height, so the view must have been measured already or the
        // animation runs from 0.
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden with GONE; its height param keeps the last
                // intermediate value.
                if(interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // With an initial height of 200 and interpolatedTime 0.25, the height becomes
                    // 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public static void expand(final View view, int duration) {
        // Measures at the parent's exact width with unbounded height to find the full content
        // height; the parent must already be laid out, or its width is 0.
        view.measure(MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to 0 before the view is made visible, so it does not appear at full
        // size before the animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    // Sets the exact target at the end so truncation in earlier frames cannot
                    // leave the view short.
                    view.getLayoutParams().height = targetHeight;
                    view.requestLayout();
                } else {
                    // A target of 300 at interpolatedTime 0.5 gives a height of 150.
                    view.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    /**
     * Resolves the string resource and delegates; the dialog has no title, only an OK button.
     */
    public static void showPositiveMessage(Context context, int resource) {
        String message = context.getString(resource);
        showPositiveMessage(context, message);
    }

    public static void showPositiveMessage(Context context, String text) {
        new MaterialDialog.Builder(context)
                .content(text)
                .cancelable(true)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    public static void showErrorMessage(Context context, int resource) {
        String message = context.getString(resource);
        showErrorMessage(context, message);
    }

    /**
     * Resolves both resources and shows a dialog with the given title in place of the general
     * error title.
     */
    public static void showErrorMessageEnhanced(Context context, int titleRessource, int messageResource) {
        String message = context.getString(messageResource);
        String title = context.getString(titleRessource);
        showErrorMessageEnhanced(context ,title , message);
    }
    public static void showErrorMessageEnhanced(Context context, String title,String content) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .cancelable(true)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    /**
     * Uses the general error title for every message.
     */
    public static void showErrorMessage(Context context, String content) {
        new MaterialDialog.Builder(context)
                .title(R.string.error_message_general2)
                .content(content)
                .cancelable(true)
                .positiveText(R.string.dialog_ok)
                .show();
    }



    /**
     * Whitespace-only strings count as empty, so "  " returns true.
     */
    public static boolean isEmptyString(String valueString) {
        boolean isEmpty = false;
        isEmpty = (valueString == null || valueString.trim().equals(""));
        return isEmpty;
    }

    /**
     * Returns ' ' for null or blank input. A name starting with a space still passes the check, so
     * " abc" also returns ' '.
     */
    public static char getFirstLetter(String name) {
        char firstLetter = ' ';
        if (!Utils.isEmptyString(name)) {
            firstLetter = name.charAt(0);
        }
        return firstLetter;
    }

    /**
     * Treats a null NetworkInfo as not connected, which covers devices without that network type.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    public static boolean is3GConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mMobile != null && mMobile.isConnected();
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    public static int getWidthScreen(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getPixelDensity(Context context, int size) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. Size 11 at
        // density 2.625 gives 28.875 + 0.5 = 29.375, so 29.
        int pixels = (int) (size * metrics.density + 0.5f);
        return pixels;
    }

    /**
     * Open browser page
     *
     * @param context  the context
     * @param url      the url
     */
    public static void openBrowser(Context context, String url) {
        String urlAux = url;
        if (!urlAux.startsWith("http://") && !urlAux.startsWith("https://")) {
            urlAux = "http://" + urlAux;
        }

        Intent intentBrowser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlAux));
        context.startActivity(intentBrowser);
    }

    /**
     * open a Facebook Url, by launching the right component of the app once it has been installed on the phone
     *
     * @param context  the context
     * @param url      the url
     */
    public static void openFacebook(Context context, String url) {
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(context, url)));
        if (facebook != null) {
            context.startActivity(facebook);
        }
    }

    /**
     * Returns a URL that opens the page in the Facebook application if it is installed and enabled,
     * otherwise the given url.
     */
    public static String getFacebookPageURL(Context context, String url) {
        String FACEBOOK_URL = url;
        String FACEBOOK_PAGE_ID = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the app is not installed, which
            // falls through to the plain url.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean activated = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;
            if (activated) {
                // Versions at or above this code get a facewebmodal link wrapping the full url;
                // older ones get a page link built from splitUrl.
                if ((versionCode >= 3002850)) {
                    return "fb://facewebmodal/f?href=" +FACEBOOK_URL;
                } else {
                    FACEBOOK_PAGE_ID = splitUrl(context,FACEBOOK_URL);
                    return "fb://page/" +FACEBOOK_PAGE_ID;
                }
            } else {
                return url;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return url;
        }
    }

    /**
     * Returns the text after ".com/" when the url splits into exactly two pieces; otherwise it
     * returns the url unchanged. A null context returns null. "host.com/page" gives "page".
     * "host.com/" gives the whole url, because split drops the trailing empty piece and leaves one
     * piece.
     */
    public static String splitUrl(Context context, String url) {
        String webAddress;
        if (context == null) {
            webAddress = null;
        } else {
            try {
                // The string is used as a regex, so the dot matches any character: "xcom/" also
                // splits.
                String regex = ".com/";
                String[] arrayTemp = url.split(regex);
                if (arrayTemp.length == 2) {
                    webAddress = arrayTemp[1];
                } else {
                    webAddress = url;
                }
            } catch (Exception e) {
                webAddress = url;
            }
        }
        return webAddress;
    }

    /**
     * Send email
     *
     * @param context   the context
     * @param to       the to
     * @param subject  the subject
     * @param message  the message
     * @throws android.content.ActivityNotFoundException the activity not found exception
     */
    public static void sendEmail(Context context, String to, String subject, String message) throws ActivityNotFoundException {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

        // The chooser title is a fixed English string, not a resource.
        context.startActivity(Intent.createChooser(email, "Send mail..."));
    }

}
