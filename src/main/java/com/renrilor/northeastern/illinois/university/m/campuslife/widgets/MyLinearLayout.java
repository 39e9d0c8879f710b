/*
 * A content layout that slides right to reveal a MySideBarLayout and slides back to close it.
 * attachSideBar must run before open, close or expandFully, because those methods use the sidebar
 * and the animations it builds. open shifts this layout right by the sidebar width through its
 * margins and sizes the sidebar to that width. close restores full-size parameters and then
 * notifies every ThresholdCallback in AppState.pendingScreens. While the sidebar is open, any
 * touch on this layout closes it.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ThresholdCallback;

import java.util.List;

/**
 * Custom LinearLayout designed for integration with MySideBarLayout.
 * While the sidebar is open, this layout intercepts touches and
 * responds by closing the sidebar.
 */
public class MyLinearLayout extends LinearLayout{

	
	private boolean open = false;
	private MySideBarLayout sideBar = null;
	private int sideBarWidth = 0;
	private TranslateAnimation slideInAnimation;
	private TranslateAnimation holdAnimation;
	private TranslateAnimation slideOutAnimation;
	private Context context;
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public MyLinearLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public void attachSideBar(MySideBarLayout sideBar, int sideBarWidth){
		this.sideBar = sideBar;
		this.sideBar.setShown(true);
		this.sideBarWidth = sideBarWidth;
		// The margins set in open have already moved the layout, so this animation starts it at
		// the old spot. With a width of 240 the view is drawn from -240 back to 0 relative to its
		// new place, appearing to glide 240 px right over 200 ms.
		slideInAnimation = new TranslateAnimation(-sideBarWidth, 0.0f, 0.0f, 0.0f);
        slideInAnimation.setDuration(200);
        slideInAnimation.setFillAfter(true);

        holdAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        holdAnimation.setDuration(300);
        holdAnimation.setFillAfter(true);

        slideOutAnimation = new TranslateAnimation(sideBarWidth, 0.0f, 0.0f, 0.0f);
        slideOutAnimation.setDuration(75);
        slideOutAnimation.setFillAfter(true);
	}
	
	public boolean isOpen(){
		return open;
	}
	
	public void open(){
		// close can set the sidebar to GONE when accessibility is enabled, so it is made visible
		// again here.
		if(sideBar.getVisibility() == View.GONE){
			sideBar.setVisibility(View.VISIBLE);
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		// The left margin pushes the content right by the sidebar width, and the matching negative
		// right margin offsets that push on the other side.
		lp.setMargins(sideBarWidth, 0, -sideBarWidth, 0);
		this.setLayoutParams(lp);
		// setFillAfter keeps the animated view at its end position once the animation finishes.
		this.startAnimation(slideInAnimation);	
		
		FrameLayout.LayoutParams lpSide = new FrameLayout.LayoutParams(sideBarWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		sideBar.setLayoutParams(lpSide);
		open = true;
		sideBar.setShown(open);
	}
	
	public void close(){
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		lp.setMargins(0, 0, 0, 0);
		this.setLayoutParams(lp);
		open = false;
		sideBar.setShown(open);
		
		AccessibilityManager manager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// When accessibility is enabled, GONE takes the closed sidebar out of layout and out of
		// touch handling.
		if(manager.isEnabled()){
			sideBar.setVisibility(View.GONE);
		}
		// The list is cast unchecked and is not cleared, so its callbacks run again on every
		// close, including closes caused by a touch.
		for(ThresholdCallback listener: (List<ThresholdCallback>) AppState.pendingScreens){
			listener.onThresholdReached();
		}
	}
	
	public void expandFully(){
		// The sidebar fills the parent while the content keeps no margins, yet the layout is still
		// marked open, so the next touch still closes it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp);
		
		FrameLayout.LayoutParams lpSide = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		sideBar.setLayoutParams(lpSide);
		open = true;
		sideBar.setShown(open);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// While open, this layout takes every gesture away from its children, so the gesture goes
		// to onTouchEvent.
		return open;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Any touch event closes the sidebar; returning false declines the gesture, so later
		// events in it are not delivered here.
		close();
		return false;	
	}

}
