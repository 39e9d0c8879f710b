/*
 * Resets the maps screen's header focus and map. It moves accessibility focus to the header's left
 * icon, makes that icon focusable, resumes the map fragment if there is one, and hides the search
 * results.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class MapRefreshRunnable implements Runnable {
	final MapsScreen screen;
	MapRefreshRunnable(MapsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		ImageView iconCancel;
		// The sidebar layout uses a fixed header button id; other layouts use the screen's
		// headerIconViewId.
		if(screen.isSidebarLayout()){
			iconCancel = (ImageView) screen.findViewById(R.id.sidebar_header_button_left_id);
		}else{
			iconCancel = (ImageView) screen.findViewById(screen.headerIconViewId);
		}
		
		iconCancel.sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_FOCUSED);
		iconCancel.setFocusable(true);
		
		if(screen.mapFragment!=null)
			screen.mapFragment.onResume();

		screen.hideSearchResults();
	}
}
