/*
 * Shows a url, PDF or inline HTML in a WebView, taking the url, HTML, post data and flags from the
 * launching intent. onCreate reads these, builds the header and share button, then calls
 * loadContent. loadContent configures the view, attaches the chrome and view clients, and either
 * posts, loads a url or loads HTML. When nothing valid is given it shows an error alert. Header
 * buttons close the screen, open the url in another app or share it. The static fields are reset
 * before each load.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebScreenNew extends AbstractScreen implements DialogInterface.OnDismissListener,
		View.OnClickListener {

	/**
	 * The delay before onDestroy tears down the WebView, taken from the platform's zoom-controls
	 * timeout.
	 */
	private static final long zoomControlsTimeout = ViewConfiguration
			.getZoomControlsTimeout();

	View customView;
	FrameLayout customViewContainer;
	WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * This mobile-ready flag from the intent picks between the two settings profiles in
	 * configureWebView.
	 */
	boolean jsEnabled = false;
	private String url;
	private boolean loadAnyUrl = false;
	private boolean showHeader = false;
	private String htmlData;
	static String pendingUrl;
    static boolean pdfMode = false;

	/**
	 * This field is static, so onCreate clears it before reading the intent. When it is set,
	 * loadContent posts instead of loading, and the browser button appends it as a query string.
	 */
	static String postData;
	
	

	/**
	 * The mobile-ready profile enables JavaScript at 100% scale with default caching and registers
	 * a CredentialHolder as a JavaScript interface. The other profile clears history, form data,
	 * cache and SSL choices, and stops saving forms and passwords. It then fits the page with zoom
	 * controls and no caching.
	 */
	private void configureWebView(WebView webView) {
		if (jsEnabled) {
			showBrowserButton(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setInitialScale(100);
			webView.setVerticalScrollBarEnabled(false);
			webView.requestFocusFromTouch();
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// allow opening windows automatically
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
			webView.getSettings().setDomStorageEnabled(true);
			webView.addJavascriptInterface(new CredentialHolder(this, url,
					showHeader), "CG");
		} else {
			showBrowserButton(false);
			
			// A failure while clearing is printed and ignored, so the page still gets its settings
			// and loads.
			try {
				CookieSyncManager.createInstance(this);
				// clear cached data, history and form data
				webView.clearHistory();
				webView.clearFormData();
				webView.clearCache(true);
				webView.clearSslPreferences();
				 
				webView.getSettings().setSaveFormData(false);
				webView.getSettings().setSavePassword(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			// A scale of 1 leaves the fit to overview mode and the wide viewport; inline HTML is
			// shown at 100% instead.
			webView.setInitialScale(1);
			if (!HttpUtil.isEmpty(htmlData)) {
				webView.setInitialScale(100);
			}
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

	/**
	 * The tinted browser button is made visible only when a url exists and the argument is false.
	 * Otherwise the button is left as the layout set it.
	 */
	private void showBrowserButton(boolean jsEnabled2) {
		if (!HttpUtil.isEmpty(url) && !jsEnabled2) {
			LightingColorFilter greenFilter = new LightingColorFilter(
					ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
			ImageView browserView = (ImageView) findViewById(R.id.header_browser_view_id);
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_action_browser);
			drawable.setColorFilter(greenFilter);
			browserView.setImageDrawable(drawable);

			browserView.setVisibility(View.VISIBLE);
			browserView
					.setContentDescription(getString(R.string.talkback_global_browser_button_string));
			browserView.setOnClickListener(this);

		}
	}

	final String toGoogleViewerUrl(String pdfUrl)
			throws UnsupportedEncodingException {
		String rv = pdfUrl;
		if (!rv.contains("docs.google.com/viewer") && !rv.contains("drive.google.com/viewerng/viewer")) {
			rv = "http://docs.google.com/viewer?url="
					+ URLEncoder.encode(pdfUrl, "UTF-8") + "&embedded=true";
		}
		return rv;
	}

	// adds an http prefix when the url contains no http, https or ftp prefix
	private String ensureHttpPrefix(String originalUrl) {
		String tempUrl = originalUrl;
		if (!originalUrl.startsWith("http://")
				&& !originalUrl.startsWith("https://")
				&& !originalUrl.startsWith("ftp:"))
			tempUrl = "http://" + originalUrl;

		return tempUrl;
	}

	/**
	 * With post data, a valid url is posted. Otherwise a valid url, or any url when validation is
	 * skipped, is loaded, and pdfMode is set for a .pdf ending. A url that fails validation, or
	 * having neither url nor HTML, shows the error alert. HTML alone is loaded as UTF-8 text/html.
	 */
	private void loadContent() {
		WebView webView = (WebView) findViewById(R.id.web_id);

		configureWebView(webView);

		webView.setWebChromeClient(new NewWebScreenChromeClient(this));
		webView.setWebViewClient(new NewWebScreenViewClient(this));

		byte[] postData2 = null;

		// if there is url then go with it otherwise
		// go with html data
		pdfMode = false;
		if (!HttpUtil.isEmpty(url)) {

			url = url.trim();

			if (URLUtil.isValidUrl(url)) {
				if (!HttpUtil.isEmpty(postData)){
					url = ensureHttpPrefix(url);
					// was asked to do a post
					postData2 = Base64Encoder.toBytes(postData, "BASE64");
					webView.postUrl(url, postData2);

				} else {
					// The ending is tested ignoring case on the trimmed url, so FILE.PDF also sets
					// pdfMode.
					if (url.toLowerCase().endsWith(".pdf")) {
						pdfMode = true;
					}
					
					url = ensureHttpPrefix(url);
					webView.loadUrl(url);
				}
			}
			else if (loadAnyUrl) {
				if (url.toLowerCase().endsWith(".pdf")) {
					pdfMode = true;
				}
				url = ensureHttpPrefix(url);
				webView.loadUrl(url);

			} else {
				// invalid url - show error msg
				Dialog dialog = DialogFactory.createAlert(this,
						getString(R.string.error_msg_enter_valid_url),
						getString(R.string.ok), null, null);
				dialog.setOnDismissListener(this);
				dialog.show();

			}
		} else if (!HttpUtil.isEmpty(htmlData)) {
			webView.loadData(htmlData, "text/html", "utf-8");

		} else {
			// no url no html - error
			Dialog dialog = DialogFactory.createAlert(this, getString(R.string.error_msg_enter_valid_url),
					getString(R.string.ok), null, null);
			dialog.setOnDismissListener(this);
			dialog.show();

		}

		if (!webView.hasFocus())
			webView.requestFocus();
	}

	/**
	 * Goes back through the WebView history first, and closes the screen only when there is no
	 * history left.
	 */
	@Override
	public void onBackPressed() {
		WebView webView = (WebView) findViewById(R.id.web_id);
		// on back pressed, see if the web view can go back,
		// if can then go back, else just finish the activity
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View view) {
		String mUrl;
		switch (view.getId()) {
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
			finish();
			break;

		case R.id.header_button_right_id:
		case R.id.header_browser_view_id:
			if (!HttpUtil.isEmpty(postData)){
				mUrl = url + "?" + postData;
			} else {
				String href = url;
				String mdir = "";
				int pos = href.indexOf((int) ':');
				if (pos > 0) {
					String protocol = href.substring(0, pos);
					String newprotocol = protocol.toLowerCase();
					mdir = href.replaceFirst(protocol, newprotocol);
				} else
					mdir = "http://" + href;
				mUrl = mdir;
			}
			
			
			try {
				Intent theIntent = new Intent(Intent.ACTION_VIEW);
				theIntent.setData(Uri.parse(mUrl));
				startActivity(theIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, getString(R.string.no_app_found_msg),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.header_optional_view_id:
			String linkTitle = getIntent().getStringExtra(
					IntentExtras.shareTitle);
			shareText(url, linkTitle);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enable hardware acceleration for this window
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		title = Tracker.BROWSER;
		
		// These statics are cleared before the extras are read, so values left by an earlier
		// instance do not carry into this load.
		pendingUrl = null;
		postData = null;
		
		setContentView(R.layout.screen_web_new);

		Intent i = getIntent();
		url = i.getStringExtra(IntentExtras.webUrl);
		// is mobile ready?
		jsEnabled = i.getBooleanExtra(IntentExtras.mobileReady, false);
		showHeader = getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);
		// html data
		htmlData = i.getStringExtra(IntentExtras.htmlText);
		postData = i.getStringExtra(IntentExtras.webPostData);
		
		loadAnyUrl = i.getBooleanExtra(IntentExtras.webSkipValidateUrl, false);
		pdfMode = false;

		String headerTitle = i.getStringExtra(IntentExtras.bannerTitle);
		if (isSidebarLayout()
				&& i.getBooleanExtra("routeViaSideBar", false)) {
			super.setHeader(headerTitle, this);
		} else {
			super.setupHeader(headerTitle, null, this);
		}

		// The theme color is the multiplier and nothing is added, so the share icon's colors are
		// scaled by that color.
		LightingColorFilter greenFilter = new LightingColorFilter(
				ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
		ImageView shareView = (ImageView) findViewById(R.id.header_optional_view_id);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_action_share);
		drawable.setColorFilter(greenFilter);
		shareView.setImageDrawable(drawable);
		shareView.setVisibility(View.VISIBLE);
		shareView.setOnClickListener(this);
		shareView.setContentDescription(getString(R.string.talkback_share_button_string));
		
		customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

		loadContent();
	}

	/**
	 * The view is hidden at once, but NewWebViewDestroyer runs only after the zoom-controls
	 * timeout, posted on the view's own handler. If the view has no handler, nothing is posted.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		WebView webView = (WebView) findViewById(R.id.web_id);

		if (webView != null) {

			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			
			// destroy the web view once the zoom controls have timed out
			Handler webHandler = webView.getHandler();
			if(webHandler != null) {
				webHandler.postDelayed(new NewWebViewDestroyer(this, webView), zoomControlsTimeout);
			}
		}

	}

	/**
	 * Receives the error alerts from loadContent: outside the side-bar layout the screen closes,
	 * while inside it the screen stays open.
	 */
	@Override
	public void onDismiss(DialogInterface dialog2) {
		if (!isSidebarLayout()) {
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		WebView webView = (WebView) findViewById(R.id.web_id);
		webView.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		WebView webView = (WebView) findViewById(R.id.web_id);
		webView.onResume();
		
	}

	/**
	 * In the side-bar layout headerIconId points to the side-bar button, so
	 * FocusAccessibilityRunnable focuses that button instead; layoutMode is set to 4 on every
	 * start.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (isSidebarLayout()) {
			headerIconId = R.id.sidebar_header_button_left_id;
		}
		layoutMode = 4;
	}

}
