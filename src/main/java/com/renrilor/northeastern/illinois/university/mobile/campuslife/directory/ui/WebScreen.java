/*
 * Shows a web page, PDF or HTML string in a WebView, driven by intent extras that onCreate reads
 * before calling loadContent. loadContent configures the view, attaches this package's chrome,
 * view and download clients, and chooses what to load. Embedded ("mobile ready") pages get a
 * JavaScript interface and no browser button. Other pages get a wiped, cache-free view and a
 * header control that reopens the URL in an external app. postData, postBody and isPdf are static,
 * so all instances share them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebScreen extends AbstractScreen implements DialogInterface.OnDismissListener,
		View.OnClickListener {

	private String url;
	private String htmlContent;
	boolean embedded = false;
	private boolean allowJsBridge = false;
	private boolean forceLoad = false;

	/**
	 * A non-blank postData switches loadContent to a POST and makes onClick append it as a query
	 * string.
	 */
	static String postData;
	static String postBody;

	/**
	 * Read once at class load; onDestroy waits this long before handing the WebView to
	 * WebScreenViewDestroyer.
	 */
	private static final long zoomControlsTimeout = ViewConfiguration
			.getZoomControlsTimeout();

	/**
	 * Reset in onCreate and at each loadContent. It is set only when a GET URL ends in ".pdf" in
	 * any letter case; the POST path never sets it.
	 */
	static boolean isPdf = false;

	static void openModule(android.content.Context ctx, String moduleName) { openSideBar(ctx, moduleName); }

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView wv) {
		// Embedded mode keeps cache and history, scales at 100 and hides the vertical scrollbar.
		// It exposes WebJsInterface to page scripts as "CG", built with the URL and allowJsBridge.
		if (embedded) {
			setupHeaderButton(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setInitialScale(100);
			wv.setVerticalScrollBarEnabled(false);
			wv.requestFocusFromTouch();
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
			wv.getSettings().setDomStorageEnabled(true);
			WebJsInterface jsInterface = new WebJsInterface(this, this.url,
					allowJsBridge);
			wv.addJavascriptInterface(jsInterface, "CG");
			wv.getSettings().setUseWideViewPort(true);
		} else {
			// Non-embedded mode wipes stored data, fits wide pages at initial scale 1 with zoom
			// on, and bypasses the cache.
			setupHeaderButton(false);
			try {
				CookieSyncManager.createInstance(this);
				wv.clearHistory();
				wv.clearFormData();
				wv.clearCache(true);
				wv.clearSslPreferences();
				wv.getSettings().setSaveFormData(false);
				wv.getSettings().setSavePassword(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

			wv.getSettings().setDomStorageEnabled(true);

			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.setInitialScale(1);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

	private void setupHeaderButton(boolean hide) {
		// url must already be set: onCreate assigns it before loadContent calls configureWebView,
		// and a blank url shows no control.
		if (!HttpUtil.isBlank(url) && !hide) {
			if (AppState.NOTIFICATION_RECOMMENDED) {
				LightingColorFilter filter = new LightingColorFilter(
						ThemeColors.getSecondaryActionBarOverflowColor(this),
						0);
				ImageView rightIcon = (ImageView) findViewById(R.id.header_browser_view_id);
				Drawable d = getResources().getDrawable(
						R.drawable.icon_action_browser);
				d.setColorFilter(filter);
				rightIcon.setImageDrawable(d);
				rightIcon.setVisibility(View.VISIBLE);
				rightIcon.setOnClickListener(this);
			} else {
				Button headerButton = (Button) findViewById(R.id.header_button_right_id);
				headerButton.setText(R.string.browser);
				headerButton.setOnClickListener(this);
				headerButton.setVisibility(View.VISIBLE);
			}
		}
	}

	final String toGoogleViewerUrl(String webUrl)
			throws UnsupportedEncodingException {
		if (!webUrl.contains("docs.google.com/viewer")
				&& !webUrl.contains("drive.google.com/viewerng/viewer")) {
			final String docsViewerURL = "http://docs.google.com/viewer?url=";
			final String encoding = "UTF-8";
			String googleUrl = docsViewerURL
					+ URLEncoder.encode(webUrl, encoding)
					+ "&embedded=true";
			return googleUrl;
		} else {
			return webUrl;
		}
	}

	private String addHttpPrefix(String webUrl) {
		if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")
				&& !webUrl.startsWith("ftp:")) {
			return "http://" + webUrl;
		} else {
			return webUrl;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadContent() {
		WebView browser = (WebView) findViewById(R.id.web_id);
		configureWebView(browser);

		// Assign the appropriate ChromeClient and ViewClient to deal with
		// JavaScript
		WebChromeClient wcc;
		wcc = new WebScreenChromeClient(this);
		browser.setWebChromeClient(wcc);
		WebViewClient wvc = new WebScreenViewClient(this);
		browser.setWebViewClient(wvc);
		browser.setDownloadListener(new WebScreenDownloadListener(this));
		isPdf = false;

		// A non-blank url takes precedence over htmlContent. It is trimmed before
		// URLUtil.isValidUrl checks it, so surrounding spaces don't cause a rejection.
		if (!(HttpUtil.isBlank(url) == true)) {
			url = url.trim();
			if (URLUtil.isValidUrl(url)) {
				// postData goes through Base64Encoder in "BASE64" mode, and the resulting bytes
				// are posted to the prefixed URL.
				if (!HttpUtil.isBlank(postData)) {
					this.url = addHttpPrefix(this.url);
					byte[] postData2 = Base64Encoder.toBytes(postData, "BASE64");
					browser.postUrl(url, postData2);
				} else {
					if (url.toLowerCase().endsWith(".pdf")) {
						isPdf = true;
					}
					url = addHttpPrefix(url);
					browser.loadUrl(url);
				}
			} else if (forceLoad) {
				// Reached only when URLUtil rejected the URL but the skip-validation extra set
				// forceLoad; the URL is still loaded after addHttpPrefix.
				if (url.toLowerCase().endsWith(".pdf")) {
					isPdf = true;
				}
				url = addHttpPrefix(url);
				browser.loadUrl(url);
			} else {
				// Dismissing this dialog calls onDismiss, which closes the screen unless the
				// layout is a sidebar.
				Dialog dialog = DialogFactory.createDialog(this,
						getString(R.string.error_msg_enter_valid_url),
						getString(R.string.ok), null, null);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
		} else if (!(HttpUtil.isBlank(htmlContent) == true)) {
			// Used only when url is blank; with no HTML either, the same error dialog appears.
			browser.loadData(htmlContent, "text/html", "utf-8");
		} else {
			Dialog dialog = DialogFactory.createDialog(this,
					getString(R.string.error_msg_enter_valid_url),
					getString(R.string.ok), null, null);
			dialog.setOnDismissListener(this);
			dialog.show();
		}
		if (!browser.hasFocus()) {
			browser.requestFocus();
		}
	}

	/**
	 * Build the webview screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		title = Tracker.BROWSER;

		// Reset the static post data.
		postData = null;
		// postBody is never read from the intent, so it stays null. Clearing both keeps an earlier
		// screen's static values out of this load.
		postBody = null;
		setContentView(R.layout.screen_web);

		// Grab url
		Intent intent = getIntent();
		String bannerButtonName = intent
				.getStringExtra(IntentExtras.bannerButtonLabel);
		String bannerTitle = intent.getStringExtra(IntentExtras.bannerTitle);
		url = intent.getStringExtra(IntentExtras.webUrl);
		// mobileReady selects embedded mode, and modulePrivate reaches WebJsInterface as
		// allowJsBridge.
		embedded = intent.getBooleanExtra(IntentExtras.mobileReady, false);
		allowJsBridge = getIntent().getBooleanExtra(
				IntentExtras.modulePrivate, false);
		htmlContent = intent.getStringExtra(IntentExtras.htmlText);

		postData = intent.getStringExtra(IntentExtras.webPostData);
		forceLoad = intent.getBooleanExtra(IntentExtras.webSkipValidateUrl,
				false);

		isPdf = false;
		// A blank bannerTitle is passed through as is; only the left button label falls back, to
		// the home string.
		if (isSidebarLayout() && intent.getBooleanExtra("routeViaSideBar", false)) {
			setHeader(bannerTitle, this);
		} else
			setupHeader(bannerTitle,
					HttpUtil.isBlank(bannerButtonName) ? getString(R.string.home)
							: bannerButtonName, this);

		// Must come after every field above is assigned, because configureWebView and the load
		// choice read them.
		loadContent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isSidebarLayout())
			headerIconId = R.id.sidebar_header_button_left_id;
		layoutMode = 4;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		WebView browser = (WebView) findViewById(R.id.web_id);
		if (browser != null) {
			// If we have a web view, make sure we clean up as much as we can.
			browser.getSettings().setBuiltInZoomControls(true);
			browser.setVisibility(View.GONE);

			// Free the web view after the zoom controls timeout.
			Handler browserHandler = browser.getHandler();
			// Without a handler the destroyer is never posted, and the view is only hidden.
			if (browserHandler != null) {
				browserHandler.postDelayed(new WebScreenViewDestroyer(this, browser),
						zoomControlsTimeout);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		boolean isSidebar = isSidebarLayout();
		if (!isSidebar) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebView browser = (WebView) findViewById(R.id.web_id);
		// WebView.onPause and onResume are public only from API 11, so older versions skip these
		// calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			browser.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebView browser = (WebView) findViewById(R.id.web_id);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			browser.onResume();
		}
	}

	@Override
	public void onBackPressed() {

		WebView browser = (WebView) findViewById(R.id.web_id);
		// With no history left, about:blank replaces the page before the screen closes, so the old
		// page stops running.
		if (browser.canGoBack()) {
			browser.goBack();
		} else {

			browser.loadUrl("about:blank");
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
			WebView browser = (WebView) findViewById(R.id.web_id);
			browser.loadUrl("about:blank");
			finish();
			break;

		case R.id.header_button_right_id:
		case R.id.header_browser_view_id:
			String urlString = this.url;

			if (!HttpUtil.isBlank(postData)) {
				urlString = this.url + "?" + postData;
			} else {
				int protocol_ending = urlString.indexOf(':');
				if (protocol_ending > 0) {
					String old_protocol = urlString.substring(0,
							protocol_ending);
					String new_protocol = old_protocol.toLowerCase();
					urlString = urlString.replaceFirst(old_protocol,
							new_protocol);
				} else {
					urlString = "http://" + urlString;
				}
			}
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(urlString));
				startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				// If no app can handle ACTION_VIEW for the URI, a toast is shown and the screen
				// stays open.
				Toast.makeText(this, getString(R.string.no_app_found_msg),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
