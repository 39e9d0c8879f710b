package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.widget.ImageView;

//runnable that sends a focus accessibility event to the header icon and makes it focusable
class FocusRunnable implements Runnable{
	final FragmentActivity activity;
	/**
	 * creates a new runnable for activity
	 * @param parentActivity
	 */
	FocusRunnable(FragmentActivity parentActivity){
		activity = parentActivity;
	}
	@Override
	public void run(){
		// headerIconId must name an ImageView in the current layout; otherwise run throws when it
		// executes.
		ImageView toast = (ImageView)activity.findViewById(activity.headerIconId);
		toast.sendAccessibilityEvent(8);
		toast.setFocusable(true);
	}
}
