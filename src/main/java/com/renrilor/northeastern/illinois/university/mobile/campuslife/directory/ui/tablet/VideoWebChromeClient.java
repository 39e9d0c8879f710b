/*
 * Connects a web view's page and video events to the videos screen. Page progress drives a header
 * progress bar. A full-screen video view is handed through AppState to a video activity started
 * for a result, and hiding that view finishes the activity by the same request code.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideoScreen;

class VideoWebChromeClient extends WebChromeClient
{
	private View progressView;

	final TabletVideosWebScreen screen;
	
	VideoWebChromeClient(TabletVideosWebScreen context)
	{
		super();
		screen = context;
	}
	
	@Override
	public View getVideoLoadingProgressView()
	{
		// Inflated on the first call and reused afterwards.
		if (progressView == null)
		{
			LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			progressView = inflater.inflate(R.layout.dialog_transparent_progress, null);
		}
		
		return progressView;
	}
	
	@Override
	public void onHideCustomView()
	{
		super.onHideCustomView();
		screen.finishActivity(R.id.web_id);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		ProgressBar progBar = (ProgressBar) screen.findViewById(R.id.header_web_progress_id);
		// Uses the web header bar if the layout has one, else the general header bar; with
		// neither, progress is ignored.
		if (progBar == null) progBar = (ProgressBar) screen.findViewById(R.id.header_progress_id);
		
		if (progBar != null)
		{
			progBar.setProgress(newProgress);		
			// Hidden at 100 and shown for any other value.
			progBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
	{
		super.onShowCustomView(view, callback);
		
		if (view != null)
		{
			// Kept in shared state so the video activity can pick up the view and its callback.
			AppState.customView = view;
			AppState.customViewCallback = callback;
			
			Intent intent = new Intent(screen, VideoScreen.class);
			screen.startActivityForResult(intent, R.id.web_id);
		}
	}
}
