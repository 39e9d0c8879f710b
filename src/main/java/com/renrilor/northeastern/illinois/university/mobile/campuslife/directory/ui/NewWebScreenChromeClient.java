/*
 * Links a WebView's chrome events to a WebScreenNew activity. Page progress drives a header
 * progress bar, and a full-screen custom view such as video replaces the web view and header
 * inside the screen's customViewContainer. The screen's customView, customViewCallback and
 * customViewContainer are the shared state. onShowCustomView fills them, and onHideCustomView
 * undoes those steps and clears customView.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class NewWebScreenChromeClient extends WebChromeClient
{
	//
	// data members
	//
	
	final WebScreenNew screen;
	/**
	 * One MATCH_PARENT params object is reused for every custom view shown.
	 */
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	//
	// constructor
	//
	
	NewWebScreenChromeClient(final WebScreenNew screen){this.screen = screen;}
	
	//
	// WebChromeClient overrides
	//

	private View loadingView;
    @Override
    public View getVideoLoadingProgressView()
    {
        // The view is inflated on first request and reused for every later one.
        if (loadingView == null)
        {
            final LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = inflater.inflate(R.layout.dialog_transparent_progress, null);
        }
        return loadingView;
    }
	
	@Override
	public void onHideCustomView()
	{
		super.onHideCustomView();
		// This is skipped when no custom view is shown, so a hide without a prior show changes
		// nothing.
		if(null != screen.customView){screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screen.findViewById(R.id.web_id).setVisibility(View.VISIBLE);
		screen.findViewById(R.id.web_header_id).setVisibility(View.VISIBLE);
		screen.customViewContainer.setVisibility(View.GONE);
		screen.customView.setVisibility(View.GONE);
		screen.customViewContainer.removeView(screen.customView);
		// The callback is told only after the view has left its container; customView is reset
		// last so the next show is accepted.
		screen.customViewCallback.onCustomViewHidden();
		screen.customView = null;}
	}
	
	@Override
	public void onProgressChanged(final WebView view, final int newProgress)
	{
		// Which header bar is used depends on jsEnabled, the same choice made in
		// NewWebScreenViewClient's certificate error handler.
		final ProgressBar progress = (ProgressBar)screen.findViewById(screen.jsEnabled ? R.id.header_progress_id : R.id.header_web_progress_id);
		progress.setProgress(newProgress);
		// At 100 the bar is hidden; any lower value, e.g. 40, shows it at that level.
		progress.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback)
	{
		super.onShowCustomView(view, callback);
		// Orientation turns to landscape before the duplicate check, so even a refused view
		// rotates the screen.
		screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A second show while one is active is refused by telling the new callback at once that it
		// is hidden.
		if(null != screen.customView){callback.onCustomViewHidden();return;}
		else
		{
			// Add the custom view to its container.
			screen.customView = view;
			view.setLayoutParams(layoutParams);
			screen.findViewById(R.id.web_id).setVisibility(View.GONE);
			screen.findViewById(R.id.web_header_id).setVisibility(View.GONE);
			screen.customViewContainer.setVisibility(View.VISIBLE);
			screen.customViewContainer.addView(view);
			screen.customViewCallback = callback;
		}
	}
}
