/*
 * Loads a URL passed in the launching intent into a WebView inside the menu-based layout, with the
 * header label set as the current menu title. State is taken from the saved instance bundle when
 * restoring, otherwise from the intent extras. onSaveInstanceState writes it back so a recreated
 * activity reloads the same page. Asset paths are redirected to files under the app's external
 * files directory before loading, and the back key walks the WebView history before leaving the
 * screen.
 */
package com.renvotia.palexpo.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.utils.webViewClient;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;

public class localWebViewActivity extends BaseMenuActivity {

    private WebView mWebView;
    private String mUrl;
    private String mHeaderLabel;

    /**
     * Bundle keys used both for intent extras and for saved instance state, so recoverState can
     * read either bundle.
     */
    public final static String ARG_URL_STRING = "IntusExhibitUrlString";
    public final static String ARG_HEADER_LABEL_STRING = "IntusExhibitHeaderLabelString";


    public static void startActivity(final Context context, final String url, final String headerLabel) {
        final Intent intent = new Intent(context,localWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Bundle b = new Bundle();
        b.putString(ARG_URL_STRING,url);
        b.putString(ARG_HEADER_LABEL_STRING,headerLabel);

        intent.putExtras(b);

        // A null or blank URL means no activity is started at all.
        if (url != null && url.trim().length() > 0)
            context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_URL_STRING, mUrl);
        outState.putString(ARG_HEADER_LABEL_STRING, mHeaderLabel);
        super.onSaveInstanceState(outState);
    }

    protected void recoverState(Bundle bundle) {
        mUrl = bundle.getString(ARG_URL_STRING);
        mHeaderLabel = bundle.getString(ARG_HEADER_LABEL_STRING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_webview);

        //Recover our state after being restored
        if (savedInstanceState != null)
            recoverState(savedInstanceState);
        else if (getIntent().getExtras() != null)
            recoverState(getIntent().getExtras());
        else
            finish();


        // finish() does not end onCreate; when neither bundle exists the rest still runs with null
        // fields, and the URL check before loading leaves the WebView empty.
        mWebView = (WebView) findViewById(R.id.local_webview_map);
        final BannerMenuView bannerView = (BannerMenuView) this.findViewById(R.id.banner);
        setBannerMenuView(bannerView);
        Log.i("TEST", "try to load URL : " + mUrl);


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // These two file-URL settings are only applied from API 16. Scripts in file pages may read
        // neither other file URLs nor content from other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        mWebView.setWebViewClient(new webViewClient(this));
        // Every occurrence of android_asset is replaced by the external files directory path plus
        // /renvotia/exhibit/, so the URL points at files stored there instead of the APK assets.
        if (mUrl!=null && mUrl.trim().length()>0)
            mWebView.loadUrl(mUrl.replace("android_asset",getExternalFilesDir(null)+"/renvotia/exhibit/"));

        final MyApplication app = (MyApplication) getApplication();
        // The title is held statically in MyApplication; onResume sets it again because another
        // screen may have changed it in the meantime.
        MyApplication.setCurrentMenuTitle(mHeaderLabel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clearCache(true) also removes disk-cached files each time the screen leaves the
        // foreground.
        if (mWebView!=null)
            mWebView.clearCache(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to
        // the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final MyApplication app = (MyApplication) getApplication();
        MyApplication.setCurrentMenuTitle(mHeaderLabel);
    }

    @Override
    public int getPositionMenu() {
        // Fixed menu position this screen reports to BaseMenuActivity.
        return 1;
    }

    /**
     * No menu or back button is supplied here; the drawer and its list are looked up in the
     * activity_local_webview layout.
     */
    @Override
    public MenuButton getMenuButton() {
        return null;
    }

    @Override
    public BackButton getBackButton() {
        return null;
    }
    @Override
    public MyDrawerLayout getMenuDrawer() {
        return (MyDrawerLayout) findViewById(R.id.drawer_layout);
    }
    @Override
    public RecyclerView getMenuDrawerList() {
        return (RecyclerView) findViewById(R.id.left_drawer);
    }

}
