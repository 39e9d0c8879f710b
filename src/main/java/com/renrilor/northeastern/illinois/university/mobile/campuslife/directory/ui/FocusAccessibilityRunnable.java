/*
 * Sends a view-focused accessibility event from the screen's header icon, then makes that icon
 * focusable. The icon id is read from headerIconId when the runnable runs.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ImageView;

class FocusAccessibilityRunnable implements Runnable
{
	final AbstractScreen screen;
	
	FocusAccessibilityRunnable(AbstractScreen screen)
	{
		super();
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		ImageView ih = (ImageView) screen.findViewById(screen.headerIconId);
		ih.sendAccessibilityEvent(8);//AccessibilityEvent.TYPE_VIEW_FOCUSED
		ih.setFocusable(true);
			
	}
}
