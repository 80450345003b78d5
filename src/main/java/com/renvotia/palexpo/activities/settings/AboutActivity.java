/*
 * Displays an about page in a WebView whose HTML is assembled from a bundled CSS file, a content
 * file and a version header. onCreate calls buildHtml, which reads both files through FileUtils at
 * paths from MyApplication and wraps them with MessageFormat. If either read throws IOException,
 * the trace is printed and nothing is loaded.
 */
package com.renvotia.palexpo.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.utils.FileUtils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import java.io.IOException;
import java.text.MessageFormat;

public class AboutActivity extends BaseActivity {

	private WebView mWebView;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this screen forward and closes
	 * activities above it instead of stacking a second copy.
	 */
	public static void startActivity(final Context context) {
		final Intent intent = new Intent(context, AboutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		mWebView = (WebView) findViewById(R.id.about_webview);
		final BannerView bannerView = (BannerView) this.findViewById(R.id.banner);
		setBannerView(bannerView);

		try {
			String html = buildHtml();
			mWebView.loadDataWithBaseURL("www.wegbwag.com", html, "text/html", "UTF-8", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String buildHtml() throws IOException {
		String style = FileUtils.readLocalFile(this, MyApplication.getResourcesPathForRenvoTiaSDK("about.css", "html"));
		String content = FileUtils.readLocalFile(this,
				MyApplication.getResourcesPathForRenvoTiaSDK(getString(R.string.asset_html_about_html), "html"));
		String header = htmlFromVersionAndEditor(getVersionName());

		String html = "<html><head><style type_session=\"text/css\">{0}</style></head><body>{1}<br/><br/>{2}</body></html>";
		// Only the pattern is parsed by MessageFormat; the CSS, header and content are inserted
		// verbatim into {0}, {1} and {2}, so braces inside the CSS do not disturb formatting.
		html = MessageFormat.format(html, style, header, content);
		return html;
	}

	private String htmlFromVersionAndEditor(String version) {
		String header = "<div class=\"header\"><p class=\"version\">VERSION {0}</p></div>";
		header = MessageFormat.format(header, version);
		return header;
	}

	private String getVersionName(){
		// 1.0.0 survives only when the package lookup throws; otherwise the app version name is
		// followed by one name:version line per package the SDK factory reports, each ending in a
		// line break tag.
		String ret="1.0.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ret= pInfo.versionName+"<br/>";
			for (PISPackageDetails MyPackages : MyPISServicesExtFactory.getInstance().get_ListDataVersionUsed())
			{
				ret += MyPackages.getName()+":"+MyPackages.getVersion()+"<br/>";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
}
