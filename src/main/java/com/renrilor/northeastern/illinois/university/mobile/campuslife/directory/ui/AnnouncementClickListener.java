/*
 * Handles a tap on an announcement row: it reads the FeedEntry tagged on the tapped view's parent,
 * stores it in AppState as the selected feed, records its unique key in the fragment's cache,
 * redraws the list and reports the entry to the fragment's listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

/**
 * Click listener for items in the announcements list
 *
 */
class AnnouncementClickListener implements View.OnClickListener {

	final AnnouncementsFragment fragment;
	AnnouncementClickListener(AnnouncementsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {

		//we switch here based on view types
	    switch(view.getId()) {
		    case R.id.list_item_fragment_id:
		    	// The entry is read from the parent's tag, so the tapped view must sit directly
		    	// inside the tagged row.
		    	AppState.selectedFeed = (FeedEntry) ((View) view.getParent()).getTag();
		    	AppState.selectedPosition = 0;
		    	String unique = AppState.selectedFeed.getAttribute(IntentExtras.uniqueKey);
		    	// The cache update and the UPDATE_ANNOUNCEMENT broadcast need a non-blank unique
		    	// key; the list refresh and the listener call run either way.
		    	if (!HttpUtil.isBlank(unique)) {
		    		AnnouncementsFragment.addToCache(unique);
		    		//notify the system about the changes in this intent
		    		fragment.getActivity().sendBroadcast(new Intent("UPDATE_ANNOUNCEMENT"));
		    	}
		    	if (fragment.adapter != null)
		    		fragment.adapter.notifyDataSetChanged();
		    	fragment.listener.onWarning( AppState.selectedFeed, 2);
		    	break;
	
			default:
				break;
	    }
	
	}

}
