/*
 * WebViewClient for an activity's WebView. Phone, SMS, mail, map, PDF and app-scheme links are
 * handed to other apps through ACTION_VIEW intents. Every other URL is loaded in the same WebView
 * after "android_asset" is rewritten to a folder under the app's external files directory. The
 * request-based callback used from API 24 converts the request to a string and reuses the string
 * overload.
 */
package com.renvotia.palexpo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class webViewClient extends WebViewClient {
    /**
     * Used to start external intents and to build the app's own scheme prefix; the URL checks call
     * getPackageName on it, so it must not be null there.
     */
    private Activity mActivity = null;

    public webViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        Log.i("TEST","shouldOverrideUrlLoading() loadUrl URL : " + url);
        boolean res;

        // The PDF test looks at the end of the string, so a ".pdf" link followed by a query string
        // does not match and loads in the WebView.
        if (url.startsWith("tel:") || url.startsWith("sms:")
                || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")|| url.startsWith("maps:")
                || url.endsWith(".pdf") || url.startsWith(mActivity.getPackageName() + ":")) {
            handleExternalDeviceActivity(url);
            res = true;
        } else {
            // Replaces every "android_asset" occurrence with the external files directory path
            // followed by "/renvotia/exhibit/", so asset links point into that folder.
            url = url.replace("android_asset", webview.getContext().getExternalFilesDir(null) + "/renvotia/exhibit/");
            // Loads the rewritten URL itself and returns true, so the WebView does not also load
            // the original.
            webview.loadUrl(url);
            res = true;
        }
        return res;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        final boolean res = shouldOverrideUrlLoading(view, uri.toString());
        return res;
    }

    private boolean shouldOverrideUrlLoading(String url) {
        Log.i("TEST","shouldOverrideUrlLoading() URL : " + url);
        boolean res;
        if (url.startsWith("tel:") || url.startsWith("sms:")
                || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")|| url.startsWith("maps:")
                || url.endsWith(".pdf") || url.startsWith(mActivity.getPackageName() + ":")) {

            handleExternalDeviceActivity(url);
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    protected void handleExternalDeviceActivity(String url) {
        // Does nothing once the activity is finishing; a link no app can handle is only logged.
        if (mActivity != null && !mActivity.isFinishing()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("TEST", "No activity to handle URL : " + url);
            }
        }
    }
}
