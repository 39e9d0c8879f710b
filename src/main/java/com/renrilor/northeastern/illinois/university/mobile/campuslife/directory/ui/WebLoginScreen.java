/*
 * Shows a login page in a WebView. onCreate reads the header text and link from the launching
 * intent and sets up the header. If the login module's config has a non-blank "ssoUrl", it starts
 * SsoConfigTask under a progress dialog; otherwise it copies the link into pageUrl and calls
 * loadPage, which configures the view, attaches the login clients and sends a POST or GET. A
 * one-shot AppState flag triggers a wipe of cookies, cache and history first.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.net.URL;

public class WebLoginScreen extends AbstractScreen implements View.OnClickListener {

	/**
	 * All start null; loadPage reads pageUrl, httpMethod and postBody, so any values for them must
	 * be in place before it runs.
	 */
	String pageUrl = null;
	String extraParam = null;
	String httpMethod = null;
	String contentType = null;
	String postBody = null;
	String baseUrl;
	String linkUrl;
	String postData;
	URL url = null;
	ProgressDialog progressDialog;

	/**
	 * Clears history, form data, cache and SSL choices, then enables zoom, JavaScript, on-demand
	 * plugins and DOM storage. A failure while clearing is printed, and the settings after the try
	 * block still apply.
	 */
	private void configureWebView(WebView wv) {
		// Passing true makes setupHeaderButton do nothing, so no open-in-browser control appears
		// on this screen.
		setupHeaderButton(true);
		try {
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
	}

	/**
	 * Build the webview screen.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = Tracker.BROWSER;

		setContentView(R.layout.screen_web);

		// Grab url
		String bannerButtonName = getIntent().getStringExtra(
				IntentExtras.bannerButtonLabel);
		String bannerTitle = getIntent().getStringExtra(
				IntentExtras.bannerTitle);
		linkUrl = getIntent().getStringExtra(IntentExtras.webUrl);
		// Only decides whether setupHeaderButton may show a browser control; the page comes from
		// pageUrl.
		baseUrl = ContentLookup.loginModule.getConfig().getValue("url");
		// Sidebar-routed screens get a title only; others also get a left button. Blank extras
		// fall back to "Login" and the cancel string.
		if (isSidebarLayout()
				&& getIntent().getBooleanExtra("routeViaSideBar", false))
			setHeader(HttpUtil.isBlank(bannerTitle) ? "Login" : bannerTitle, this);
		else
			setupHeader(HttpUtil.isBlank(bannerTitle) ? "Login" : bannerTitle,
					HttpUtil.isBlank(bannerButtonName) ? getString(R.string.cancel)
							: bannerButtonName, this);

		// clearWebData resets this static flag, so the wipe runs once each time the flag is set.
		if (AppState.NOTIFICATION_INTRODUCTION) {
			WebView wv = (WebView) findViewById(R.id.web_id);
			clearWebData(wv);
		}

		String ssoConfigurationEndpoint = ContentLookup.loginModule.getConfig().getValue(
				"ssoUrl");
		// With an SSO endpoint nothing is loaded here; the dialog stays up while SsoConfigTask
		// runs with this screen.
		if (!HttpUtil.isBlank(ssoConfigurationEndpoint)) {
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.loading));
			new SsoConfigTask(this, ssoConfigurationEndpoint).execute();
		} else {
			pageUrl = linkUrl;
			loadPage();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isSidebarLayout()) {
			headerIconId = R.id.sidebar_header_button_left_id;
		}
		layoutMode = 4;
	}

	final void loadPage() {
		WebView browser = (WebView) findViewById(R.id.web_id);
		configureWebView(browser);

		browser.setWebChromeClient(new WebLoginChromeClient(this));
		WebViewClient wvc = new WebLoginClient(this);
		browser.setWebViewClient(wvc);
		if (!(HttpUtil.isBlank(pageUrl) == true)) {
			if (httpMethod != null && httpMethod.contains("POST")) {
				// Any httpMethod containing "POST" selects this branch; postBody must then be
				// non-null.
				browser.postUrl(pageUrl.trim(), postBody.getBytes());
			} else {
				browser.loadUrl(pageUrl);
			}
		}
		if (!browser.hasFocus())
			browser.requestFocus();
	}

	/**
	 * Unlike configureWebView, this also removes every cookie. The flag is cleared even if a step
	 * throws, so a failed wipe is not retried.
	 */
	private void clearWebData(WebView wv) {
		try {
			CookieSyncManager.createInstance(this);
			wv.clearHistory();
			wv.clearFormData();
			wv.clearCache(true);
			CookieManager.getInstance().removeAllCookie();
			wv.clearSslPreferences();
			wv.getSettings().setSaveFormData(false);
			wv.getSettings().setSavePassword(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppState.NOTIFICATION_INTRODUCTION = false;
	}

	@Override
	public void onBackPressed() {
		WebView browser = (WebView) findViewById(R.id.web_id);
		// Leaves the screen only when the WebView has no page history left.
		if (browser.canGoBack()) {
			browser.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * With a non-blank baseUrl and hide false, shows a tinted icon when NOTIFICATION_RECOMMENDED
	 * is set, or else a text button; both send clicks to onClick.
	 */
	private void setupHeaderButton(boolean hide) {
		if (!HttpUtil.isBlank(baseUrl) && !hide) {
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

	@Override
	public void onClick(View v) {
		// Only the left header button and the navigation action are handled; both close the
		// screen.
		switch (v.getId()) {

		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
			finish();
			break;

		}
	}
}
