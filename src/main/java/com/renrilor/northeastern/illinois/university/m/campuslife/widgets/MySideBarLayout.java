package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Custom RelativeLayout designed for integration with MyLinearLayout. 
 * Open and close functions are implemented in the parent view.
 *
 */
public class MySideBarLayout extends RelativeLayout{

	private boolean shown = false;
	
	public MySideBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MySideBarLayout(Context context) {
		super(context);
	}
	
	/**
	 * Reports the flag set by MyLinearLayout, not the framework's visibility chain.
	 */
	@Override
	public boolean isShown(){
		return shown;
	}
	/**
	 * While not shown, takes every touch so its children receive none.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return !shown;
    	
    }
	
	public void setShown(boolean shown){
		this.shown = shown;
	}
	
}
