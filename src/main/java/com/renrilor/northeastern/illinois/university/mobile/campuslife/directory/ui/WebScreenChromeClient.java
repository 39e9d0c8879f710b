/*
 * Links a WebScreen's WebView chrome events to the activity. Progress updates the header bar
 * chosen by screen.embedded. A full-screen custom view is passed through AppState to a VideoScreen
 * activity started for result. Hiding the custom view finishes that activity through the same
 * request code, R.id.web_id.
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

class WebScreenChromeClient extends WebChromeClient
{
	//
	// data members
	//
	
	final WebScreen screen;
	private View progressView;
	
	//
	// constructor
	//
	WebScreenChromeClient(final WebScreen screen){this.screen = screen;}
	
	//
	// WebChromeClient overrides
	//

    @Override
    public View getVideoLoadingProgressView()
    {
        // The view is inflated on first request and reused after that.
        if (progressView == null)
        {
            final LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            progressView = inflater.inflate(R.layout.dialog_transparent_progress, null);
        }
        return progressView;
    }
	
	@Override
	public void onHideCustomView()
	{
		super.onHideCustomView();
		// This request code matches the one used to start VideoScreen below, so that activity is
		// the one finished.
		screen.finishActivity(R.id.web_id);
	}
	
	@Override
	public void onProgressChanged(final WebView view, final int newProgress)
	{
		// At 100 the bar is hidden; any lower value shows it.
		final ProgressBar progress = (ProgressBar)screen.findViewById(screen.embedded ? R.id.header_progress_id : R.id.header_web_progress_id);
		progress.setProgress(newProgress);
		progress.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback)
	{
		super.onShowCustomView(view, callback);
		
		// A null view is ignored. The view and callback go into AppState because the intent
		// carries no extras, and they are set before VideoScreen starts.
		if(null != view)
		{
			AppState.customView = view;
			AppState.customViewCallback = callback;
			final Intent intent = new Intent(screen, VideoScreen.class);
			screen.startActivityForResult(intent, R.id.web_id);
		}
	}
}
