package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * The web module whose instance number is the D2L one: the learning site in a WebView that keeps
 * its session, plays video full screen and hands downloads to the system download manager. A page
 * with "logout=" in its URL ends the session (see D2LWebViewClient).
 */
public class D2LWebScreen extends AbstractScreen implements View.OnClickListener {

	/**
	 * The last page that finished loading; null after a logout.
	 */
	static String currentUrl;

	private String url;

	private static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_web);

		Intent intent = getIntent();
		String bannerButtonName = intent.getStringExtra(IntentExtras.bannerButtonLabel);
		String bannerTitle = intent.getStringExtra(IntentExtras.bannerTitle);
		url = intent.getStringExtra(IntentExtras.webUrl);
		title = intent.getStringExtra("track");
		setupHeader(bannerTitle, HttpUtil.isBlank(bannerButtonName) ? getString(R.string.home) : bannerButtonName, this);

		WebView browser = (WebView) findViewById(R.id.web_id);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setDomStorageEnabled(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		browser.setWebViewClient(new D2LWebViewClient(this));
		browser.setWebChromeClient(new VideoChromeClient(this));
		browser.setDownloadListener(new WebDownloadListener(this));

		if (!HttpUtil.isBlank(url)) {
			browser.loadUrl(url.trim());
		}
	}

	/**
	 * True when the screen was started with a tracking name.
	 */
	boolean isTracked() {
		return !HttpUtil.isBlank(getIntent().getStringExtra("track"));
	}

	/**
	 * Forgets the signed-in user of the web site: its cookies and cached pages.
	 */
	void clearWebSession() {
		CookieManager.getInstance().removeAllCookies(null);
		WebView browser = (WebView) findViewById(R.id.web_id);
		if (browser != null) {
			browser.clearCache(true);
			browser.clearHistory();
		}
	}

	/**
	 * Downloads the file into the public download folder under the given name.
	 */
	void downloadFile(String urlString, String fileName) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
			String cookies = CookieManager.getInstance().getCookie(urlString);
			if (cookies != null) {
				request.addRequestHeader("Cookie", cookies);
			}
			request.setTitle(fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Unable to Download File", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebView browser = (WebView) findViewById(R.id.web_id);
		browser.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebView browser = (WebView) findViewById(R.id.web_id);
		browser.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebView browser = (WebView) findViewById(R.id.web_id);
		if (browser != null) {
			browser.setVisibility(View.GONE);
			// Free the web view after the zoom controls timeout.
			Handler browserHandler = browser.getHandler();
			if (browserHandler != null) {
				browserHandler.postDelayed(new WebViewDestroyer(this, browser), zoomControlsTimeout);
			}
		}
	}

	@Override
	public void onBackPressed() {
		WebView browser = (WebView) findViewById(R.id.web_id);
		if (browser.canGoBack()) {
			browser.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
			finish();
			break;
		}
	}
}
