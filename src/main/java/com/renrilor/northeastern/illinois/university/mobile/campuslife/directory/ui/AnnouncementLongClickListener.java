package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

/**
 * Long-click listener for the Announcements that consumes the event.
 */
class AnnouncementLongClickListener implements View.OnLongClickListener {
	
	final AnnouncementsFragment fragment;
	
	AnnouncementLongClickListener(AnnouncementsFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Returns true for every view, so no announcement ever gets a long-click action.
	 */
	@Override
	public boolean onLongClick(View v) {
		v.getId();
		
		//true consumes the long click.
		return true;
	}

}
