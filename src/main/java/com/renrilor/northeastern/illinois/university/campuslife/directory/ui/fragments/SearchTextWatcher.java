/*
 * On each edit it stores the trimmed, lowercased query in the fragment and calls the list
 * adapter's notifyDataSetChanged so it filters again. On tablets it then selects the first hall
 * still listed.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.text.Editable;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdTextListener;
import com.school.model.DiningHall;

class SearchTextWatcher implements ThresholdTextListener {

	final ImportantNoFragment fragment;

	SearchTextWatcher(ImportantNoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(Editable editable) {

		String query = editable.toString();
		// Edits made before the list has an adapter are ignored, and the query is not stored.
		if (query != null && fragment.listView.getAdapter() != null) {
			fragment.searchQuery = query.trim().toLowerCase();
			((BaseAdapter) fragment.listView
					.getAdapter()).notifyDataSetChanged();
			if (DeviceUtils.isTablet(fragment.getActivity())) {
				// getItem(0) is null when no hall matches, and that null is passed to
				// onItemSelected.
				DiningHall building = (DiningHall) fragment.listView.getAdapter().getItem(0);
				// auto load.
				fragment.listener.onItemSelected(building);
			}
		}
	}
}
