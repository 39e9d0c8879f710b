/*
 * Handles taps on discussion rows. It takes the FeedEntry that CoursesAdapter tagged on the row,
 * stores it in AppState.selectedNews, refreshes the list on phones, and passes the entry to the
 * fragment's host.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class DiscussionsClickListener implements View.OnClickListener {

	final DiscussionsFragment fragment;

	DiscussionsClickListener (DiscussionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
			case R.id.list_item_fragment_id: {
				// The tapped view is the inner item, so its parent is the row that carries the
				// FeedEntry tag.
				v = (View) v.getParent();
                AppState.selectedNews = (FeedEntry) v.getTag();

                if (!DeviceUtils.isTablet(fragment.getActivity())) {
                    // The list is refreshed only on phones, and only once its adapter exists.
                    if(fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }

				// Tab 4 (discussions): the host opens the detail of the selected entry.
				fragment.host.onWarning(AppState.selectedNews, 4);
			}
			break;
		}
	}

}
