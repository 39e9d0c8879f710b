/*
 * Destroys the given WebView when run, skipping a null view and printing any exception that
 * destroy throws.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.webkit.WebView;

class NewWebViewDestroyer implements Runnable
{
	//
	// data members
	//
	
	final WebScreenNew screen;
	final WebView webView;

	//
	// constructor
	//
	
	NewWebViewDestroyer(final WebScreenNew screen, final WebView webView)
	{
		this.screen = screen;
		this.webView = webView;
	}

	//
	// Runnable interface
	//
	
	@Override public void run()
	{try{if(null != webView){webView.destroy();}}catch(final Exception ex){ex.printStackTrace();}}
}
