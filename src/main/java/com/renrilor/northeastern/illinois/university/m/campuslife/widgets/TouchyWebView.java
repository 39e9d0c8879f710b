/*
 * A WebView that, on every touch event it handles, asks its ancestors not to intercept that
 * gesture.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchyWebView extends WebView {
	 
	public TouchyWebView(Context context) {
		super(context);
	}
	 
	public TouchyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 
	public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // keep parents from intercepting touch events
	    requestDisallowInterceptTouchEvent(true);

	    // WebView's normal touch handling still runs, and its result is returned unchanged.
	    return super.onTouchEvent(event);
	}
	
	
	
	
}
