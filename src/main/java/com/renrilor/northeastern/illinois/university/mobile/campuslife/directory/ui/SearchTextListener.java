package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.text.Editable;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdTextListener;

/**
 * Stores the search box's text in lowercase as screen.filterText and asks the list's adapter to
 * refresh, which for ResultsAdapter rebuilds its filtered rows from that text. Nothing happens
 * while the list has no adapter.
 */
class SearchTextListener implements ThresholdTextListener {
	final SearchSelectorScreen screen;

	SearchTextListener(SearchSelectorScreen searchSelectorScreen)
	{
		this.screen = searchSelectorScreen;
	}
	@Override
	public void onTextChanged(Editable editable) 
	{
		String filterText2 = editable.toString();
		if(filterText2!=null && screen.listView.getAdapter()!=null)
		{
			screen.filterText = filterText2.toLowerCase();
			final BaseAdapter ad = (BaseAdapter) screen.listView.getAdapter();
			ad.notifyDataSetChanged();
		}
	}
 
}
