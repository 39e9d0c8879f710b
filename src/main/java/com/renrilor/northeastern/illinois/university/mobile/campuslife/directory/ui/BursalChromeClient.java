/*
 * Routes WebView chrome events to the owning BursalScreen. Load progress drives a header progress
 * bar. A full-screen custom view goes to VideoScreen: the view and its callback are stored in
 * shared AppState fields, then the activity is started with request code R.id.web_id. When the
 * custom view hides, that same code is used to close the activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class BursalChromeClient extends 
WebChromeClient 
{
	final BursalScreen screen;
	private View loadingView;
	
	BursalChromeClient(BursalScreen s)
	{
		super();
		screen = s;
	}
	@Override 
	public View getVideoLoadingProgressView ()
	{
		// The view is inflated on the first call and the same instance is returned on every later
		// call.
		if (loadingView == null){
		LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(R.layout.dialog_transparent_progress, null);
		}
		return loadingView;
	}
	
	@Override
	public void onHideCustomView ()
	{
		super.onHideCustomView();
		// Closes the VideoScreen started in onShowCustomView, which it finds by the shared request
		// code.
		screen.finishActivity(R.id.web_id);
	}
	
	@Override
	public void onProgressChanged(final WebView view, final int progress) 
	{
		
		// Which bar is updated depends on the screen's javaScriptMode flag.
		final ProgressBar bar = (ProgressBar) screen.findViewById(screen.javaScriptMode ? R.id.header_progress_id : R.id.header_web_progress_id);
		bar.setProgress(progress);
		// The bar hides once progress reaches 100 and shows for any lower value.
		bar.setVisibility((progress == 100) ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void onShowCustomView (View view, CustomViewCallback callback)
	{
		
		super.onShowCustomView (view, callback);
		if (view != null) {
			AppState.customView=view;
			AppState.customViewCallback=callback;
			Intent intent = new Intent(screen, VideoScreen.class);
			screen.startActivityForResult(intent, R.id.web_id);
		}
	}
}
