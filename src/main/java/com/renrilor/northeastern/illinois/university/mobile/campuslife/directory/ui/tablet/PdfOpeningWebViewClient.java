/*
 * Opens PDF links from the dining screen's web view outside it and leaves other links to the
 * default WebViewClient handling. A link ending in pdf goes to an installed viewer app. Without
 * one, the link is wrapped in an online viewer URL and sent out as a view intent, and a toast is
 * shown only if that URL cannot be built.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

import java.net.URLEncoder;

class PdfOpeningWebViewClient extends WebViewClient {
	final TabletDiningHallScreen screen;

	PdfOpeningWebViewClient(final TabletDiningHallScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		boolean urlLoad = false;
		
		// The test is case sensitive and needs no dot, so a link ending in ".PDF" is not matched.
		if (url.endsWith("pdf")) {
			try {
				final Intent fileIntent = new Intent(Intent.ACTION_VIEW);
				fileIntent.setDataAndType(Uri.parse(url), "application/pdf");
				fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.screen.startActivity(fileIntent);
				urlLoad = true;
			} catch (final ActivityNotFoundException e) {
				// no pdf viewer installed: open the document through the
				// online viewer instead
				final Uri browseUri = Uri.parse(url);
				String pdfUrl = null;
				try {
					// The whole link is URL-encoded as a query value, e.g. ":" becomes "%3A" and
					// "/" becomes "%2F".
					pdfUrl = "http://docs.google.com/viewer?url="
							+ URLEncoder.encode(url, "UTF-8") + "&embedded=true";
				} catch (final Exception exc) {
					exc.printStackTrace();
				}
				if (!HttpUtil.isBlank(pdfUrl)) {
					Uri uri = Uri.parse(pdfUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					this.screen.startActivity(intent);
					urlLoad = true;
				} else {
					Toast.makeText(this.screen,
							this.screen.getString(R.string.pdf_viewer_msg),
							Toast.LENGTH_LONG).show();
					// Returning false lets the web view load the link itself.
					urlLoad = false;
				}

			}
		} 
		else {		
			try {
				// If the default handling throws because nothing can handle the link, true is
				// returned so the web view does not load it.
				urlLoad = super.shouldOverrideUrlLoading(view, url);
			} catch (final ActivityNotFoundException e) {
				e.printStackTrace(); // tried loading this but there's no
				// handler here
				urlLoad = true;
			}
		}
		return urlLoad;
	}
	
}
