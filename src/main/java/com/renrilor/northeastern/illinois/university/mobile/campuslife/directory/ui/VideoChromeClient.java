/*
 * Handles page progress and full-screen video for a D2LWebScreen. When the page shows a video
 * view, the view and its callback are stored in AppState and VideoScreen is started for result
 * with the request code R.id.web_id. Hiding the custom view finishes that same request. Page
 * progress drives the header progress bar, which hides at 100.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class VideoChromeClient extends WebChromeClient {
	private View progressView;
	final D2LWebScreen screen;

	VideoChromeClient(D2LWebScreen screen) {
		this.screen = screen;
	}
	@Override
	public View getVideoLoadingProgressView() {
		// Inflated on the first call and reused for every later one.
		if (progressView == null) {
			progressView = ((LayoutInflater)screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_transparent_progress, null);
		}
		return progressView;
	}

	@Override
	public void onHideCustomView ()  {
		//kill video screen
		super.onHideCustomView();
		// Uses the request code passed to startActivityForResult in onShowCustomView, so it closes
		// that VideoScreen.
		screen.finishActivity(R.id.web_id);
	}
	
	@Override
	public void onProgressChanged (WebView view, int newProgress) {
		ProgressBar pb =  (ProgressBar)screen.findViewById(R.id.header_progress_id);
		pb.setProgress(newProgress);
		pb.setVisibility(newProgress == 100 ? ProgressBar.INVISIBLE : ProgressBar.VISIBLE);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		// A null view gets only the superclass handling; VideoScreen is not started.
		if (view != null) {
			AppState.customView = view;
			AppState.customViewCallback = callback;
			Intent intent = new Intent(screen, VideoScreen.class);
			screen.startActivityForResult(intent, R.id.web_id);
		}
	}
	
}
