package com.renvotia.palexpo.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.utils.FileUtils;
import com.renvotia.palexpo.views.BannerView;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Shows the privacy page: bundled privacy.css inlined into a style block, followed by the
 * localized privacy HTML. Opened from the profile form's privacy link.
 */
public class PrivacyActivity extends BaseActivity {

	private WebView mWebView;

	public static void startActivity(final Context context) {
		final Intent intent = new Intent(context, PrivacyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_privacy);

		mWebView = (WebView) findViewById(R.id.privacy_webview);

		final BannerView bannerView = (BannerView) this.findViewById(R.id.banner);
		setBannerView(bannerView);
		try {
			final String html = buildHtml();
			mWebView.loadDataWithBaseURL("www.wegbwag.com", html, "text/html", "UTF-8", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String buildHtml() throws IOException {
		String style = FileUtils.readLocalFile(this, MyApplication.getResourcesPathForRenvoTiaSDK("privacy.css", "html"));
		String content = FileUtils.readLocalFile(this,
				MyApplication.getResourcesPathForRenvoTiaSDK(getString(R.string.asset_html_privacy_html), "html"));

		// {0} is the stylesheet and {1} the body content.
		String html = "<html><head><style type=\"text/css\">{0}</style></head><body>{1}</body></html>";
		html = MessageFormat.format(html, style, content);
		return html;
	}
}
