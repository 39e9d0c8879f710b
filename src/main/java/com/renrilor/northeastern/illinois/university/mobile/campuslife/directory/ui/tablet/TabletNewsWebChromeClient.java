/*
 * Mirrors page-load progress on the news web screen's header progress bar. It picks the in-app or
 * web header bar by openInApp and does nothing once the screen is finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class TabletNewsWebChromeClient extends WebChromeClient
{

	TabletNewsWebChromeClient(TabletNewsWebScreen tabletnewswebscreen)
	{
		screen = tabletnewswebscreen;
	}

	@Override
	public void onProgressChanged(WebView webview, int i)
	{
		if(!screen.isFinishing())
		{
			ProgressBar progressbar = (ProgressBar)screen.findViewById(screen.openInApp ? R.id.header_progress_id : R.id.header_web_progress_id);
			progressbar.setProgress(i);
			byte byte0;
			// 4 is View.INVISIBLE and 0 is View.VISIBLE, so the bar hides at 100 but keeps its
			// layout space.
			if(i == 100)
				byte0 = 4;
			else
				byte0 = 0;
			progressbar.setVisibility(byte0);
		}
	}

	final TabletNewsWebScreen screen;
}
