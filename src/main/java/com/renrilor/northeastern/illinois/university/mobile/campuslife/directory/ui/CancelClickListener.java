/*
 * Clears the selector screen's search box by emptying the Editable it already holds, rather than
 * setting new text.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final SearchSelectorScreen screen;
	
	CancelClickListener(SearchSelectorScreen searchSelectorScreen)
	{
		this.screen = searchSelectorScreen;
	}
	public void onClick(View v)
	{
		screen.searchBox.getText().clear();
	}

}
