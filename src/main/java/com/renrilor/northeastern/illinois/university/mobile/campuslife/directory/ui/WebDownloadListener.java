/*
 * Handles downloads started from a web page in a D2LWebScreen. A null or empty URL, or one ending
 * in "/", shows a toast. An https URL is opened with an ACTION_VIEW intent. Any other URL goes to
 * the screen's downloadFile, with the last path segment as the file name.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

class WebDownloadListener implements DownloadListener {
	final D2LWebScreen screen;

	WebDownloadListener(D2LWebScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onDownloadStart(String urlString, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		if (urlString == null || urlString.length() < 1) {
			Toast t=Toast.makeText(screen.getApplicationContext(), "Unable to Download File", Toast.LENGTH_LONG);
			t.show();
		} else {
			// For example, a URL ending in "/docs/a.pdf" gives "a.pdf"; a URL with no slash gives
			// the whole string, and any query string stays in the name.
			String guess = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length());
			if (guess == null || guess.length() < 1) {
				Toast t=Toast.makeText(screen.getApplicationContext(), "Unable to Download File", Toast.LENGTH_LONG);
				t.show();
			} else {
	            if (urlString.startsWith("https://")) {
	            	//delegate to browser
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					intent.setData(Uri.parse(urlString));
					screen.startActivity(intent);
				} else {
					screen.downloadFile(urlString, guess);
	            }
			}
		}
	}

}
