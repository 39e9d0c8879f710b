/*
 * WebView download listener that passes each download URL to another app through an ACTION_VIEW
 * intent started from the web screen, or shows a toast for a null or empty URL.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

/**
 * Hands a download the web screen's page starts to whatever app views its URL.
 */
class WebScreenDownloadListener implements DownloadListener {
	final WebScreen screen;

	WebScreenDownloadListener(WebScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onDownloadStart(String urlString, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		// Only the URL is read; user agent, content disposition, MIME type and length go unused.
		if (urlString == null || urlString.length() < 1) {
			Toast.makeText(screen.getApplicationContext(), "Unable to Download File", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(urlString));
			screen.startActivity(intent);
		}
	}
}
