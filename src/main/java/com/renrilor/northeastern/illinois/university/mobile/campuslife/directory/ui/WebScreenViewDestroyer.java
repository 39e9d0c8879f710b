/*
 * Runnable that destroys a WebView when run, skipping a null view and printing, not rethrowing,
 * any exception the destroy call throws.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.webkit.WebView;

class WebScreenViewDestroyer implements Runnable
{
	//
	// data members
	//
	final WebScreen screen;
	final WebView webView;
	

	//
	// constructor
	//
	WebScreenViewDestroyer(final WebScreen screen, final WebView webView)
	{
		this.screen = screen;
		this.webView = webView;
	}

	//
	// Runnable interface
	//
	
	@Override
	public void run()
	{try{if(webView!=null){webView.destroy();}}catch(final Exception ex){ex.printStackTrace();}}
	

	

}
