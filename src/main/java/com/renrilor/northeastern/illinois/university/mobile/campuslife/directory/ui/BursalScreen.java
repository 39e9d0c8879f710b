/*
 * Shows a web page, a PDF or inline HTML from the intent inside a WebView, with an optional header
 * button that opens the URL in an outside app. onCreate reads the URL, HTML, mode flags and header
 * labels from the intent, then loadContent configures the WebView and loads the URL if there is
 * one, or the HTML otherwise. The mobileReady flag picks between a JavaScript bridge mode and a
 * plain mode that clears stored data and allows zooming. Back navigation moves through the WebView
 * history first, and onDestroy hides the view and posts a delayed destroyer task.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.isBlank;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.tracking.Tracker;

public class BursalScreen extends AbstractScreen implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; onCreate resets it to null.
	 */
	static String lastUrl;
	private String url;
	private String htmlData;
	boolean javaScriptMode = false;
	private boolean interfaceEnabled = false;

	@SuppressWarnings("deprecation")
	private static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();

	/**
	 * In JavaScript mode the page keeps its cache and gets a bridge named "CG", built with the url
	 * and the modulePrivate flag. Plain mode first clears history, form data, cache and SSL
	 * choices, stops saving forms and passwords, and turns on zoom, overview loading and no
	 * caching. Any failure while clearing is caught and printed, and the remaining settings are
	 * still applied.
	 */
	private void configureWebView(final WebView webView) {
		if (javaScriptMode) {
			showBrowserButton(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setInitialScale(100);
			webView.setVerticalScrollBarEnabled(false);
			webView.requestFocusFromTouch();
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			webView.getSettings().setDomStorageEnabled(true);

			webView.addJavascriptInterface(new WebAppBridge(this, url, interfaceEnabled), "CG");

			webView.getSettings().setUseWideViewPort(true);
		} else {
			showBrowserButton(false);
			try {
				CookieSyncManager.createInstance(this);
				webView.clearHistory();
				webView.clearFormData();
				webView.clearCache(true);
				webView.clearSslPreferences();
				webView.getSettings().setSaveFormData(false);
				webView.getSettings().setSavePassword(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setInitialScale(1);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

	private void showBrowserButton(boolean jMode) {
		// if no url, no button
		if (isBlank(url) || jMode) {
			return;
		}

		// AppState.showBrowserIcon chooses between a tinted icon in the header and the right-hand
		// text button.
		if (AppState.showBrowserIcon) {
			LightingColorFilter colorFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
			ImageView button = (ImageView) findViewById(R.id.header_browser_view_id);
			Drawable icon = getResources().getDrawable(R.drawable.icon_action_browser);
			icon.setColorFilter(colorFilter);
			button.setImageDrawable(icon);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(this);
		} else {
			Button browser = (Button) findViewById(R.id.header_button_right_id);
			browser.setText(R.string.browser);
			browser.setOnClickListener(this);
			browser.setVisibility(View.VISIBLE);
		}
	}

	private void loadContent() {
		WebView webView = (WebView) findViewById(R.id.web_id);
		configureWebView(webView);
		webView.setWebChromeClient(new BursalChromeClient(this));
		webView.setWebViewClient(new BursalWebViewClient(this));

		if (!isBlank(url)) {
			// The ".pdf" check ignores case. A PDF URL is encoded and passed to an embedded
			// document viewer instead of being loaded directly.
			if (url.toLowerCase().endsWith(".pdf")) {
				webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
			} else {
				webView.loadUrl(url);
			}
		}
		else if (!isBlank(htmlData)) {
			webView.loadData(htmlData, "text/html", "utf-8");
		}

		if (!webView.hasFocus()) {
			webView.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		WebView webView = (WebView) findViewById(R.id.web_id);
		// Back steps through the WebView history first and leaves the screen only when there is
		// nothing to go back to.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View b) {
		switch (b.getId()) {
		case R.id.header_button_left_id:
			finish();
			break;
		case R.id.action_header_navigation_id:
			finish();
			break;
		case R.id.header_browser_view_id:
		case R.id.header_button_right_id:
			String tmpUrl = url;
			int end = url.indexOf(':');
			if (end > 0) {
				String head = url.substring(0, end);
				tmpUrl = url.replaceFirst(head, head.toLowerCase());
			} else {
				// assume http
				tmpUrl = "http://" + tmpUrl;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(tmpUrl));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, this.getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window is hardware accelerated before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		title = Tracker.BROWSER;
		lastUrl = null;
		setContentView(R.layout.screen_web);

		String headerButtonText = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
		String headerText = getIntent().getStringExtra(IntentExtras.bannerTitle);
		url = getIntent().getStringExtra(IntentExtras.webUrl);
		javaScriptMode = getIntent().getBooleanExtra(IntentExtras.mobileReady, false);
		interfaceEnabled = getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);
		htmlData = getIntent().getStringExtra(IntentExtras.htmlText);

		// When routed from the sidebar, the header gets only a title; otherwise the header button
		// defaults to the "home" label.
		if (isSidebarLayout() && getIntent().getBooleanExtra("routeViaSideBar", false)) {
			setHeader(isBlank(headerText) ? "" : headerText, this);
		} else {
			setupHeader(isBlank(headerText) ? "" : headerText, isBlank(headerButtonText) ? getString(R.string.home) : headerButtonText, this);
		}

		loadContent();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebView webView = (WebView) findViewById(R.id.web_id);
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			// A view with no handler gets no destroyer task. Otherwise the task runs after the
			// zoom controls timeout, once the hidden zoom controls are gone.
			Handler handler = webView.getHandler();
			if(handler != null)
			    handler.postDelayed(new BursalWebViewDestroyer(this, webView), zoomControlsTimeout);
		}

	}
}
