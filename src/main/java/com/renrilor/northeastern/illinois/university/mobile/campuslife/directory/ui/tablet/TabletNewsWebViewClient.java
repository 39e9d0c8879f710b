/*
 * Web client for the news web screen. On an SSL error it hides the header progress bar, then
 * leaves the error to WebViewClient's default handling, which cancels the load. When the screen
 * holds post data, it loads links without a query string by POST.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

class TabletNewsWebViewClient extends WebViewClient
{

	TabletNewsWebViewClient(TabletNewsWebScreen tabletnewswebscreen)
	{
		screen = tabletnewswebscreen;
	}

	@Override
	public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
	{
		if(!screen.isFinishing())
			screen.findViewById(screen.openInApp ? R.id.header_progress_id : R.id.header_web_progress_id).setVisibility(View.INVISIBLE);
		super.onReceivedSslError(webview, sslerrorhandler, sslerror);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		boolean flag;
		boolean flag1;
		if(!HttpUtil.isBlank(TabletNewsWebScreen.postData))
		{
			// URLs without a query string are loaded by posting the stored data
			flag = s.indexOf('?') > 0;
			// Returning true tells the WebView the link was handled here. With post data set, a
			// link to /login is posted, while /login?x=1 takes the default path; a '?' at index 0
			// does not count as a query.
			flag1 = true;
			if(flag)
				flag1 = super.shouldOverrideUrlLoading(webview, s);
			else
				webview.postUrl(s, Base64Encoder.encode(TabletNewsWebScreen.postData, "BASE64"));
		} else
		{
			flag1 = super.shouldOverrideUrlLoading(webview, s);
		}
		return flag1;
	}

	final TabletNewsWebScreen screen;
}
