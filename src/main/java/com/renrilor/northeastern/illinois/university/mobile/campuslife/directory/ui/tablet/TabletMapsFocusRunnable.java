/*
 * Runs against the maps screen to send an accessibility focus event from the sidebar header's left
 * button and make it focusable, then resumes the map fragment if one exists.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class TabletMapsFocusRunnable
	implements Runnable
{

	TabletMapsFocusRunnable(TabletMapsScreen tabletmapsscreen)
	{
		screen = tabletmapsscreen;
	}

	@Override
	public void run()
	{
		ImageView imageview = (ImageView)screen.findViewById(R.id.sidebar_header_button_left_id);
		// Event type 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED.
		imageview.sendAccessibilityEvent(8);
		imageview.setFocusable(true);
		if(screen.mapFragment != null)
			screen.mapFragment.onResume();
	}

	final TabletMapsScreen screen;
}
