/*
 * Turns a click into a refresh on the fragment's listener; the clicked view is not used.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	
	final ImportantNoFragment fragment;

	ReloadClickListener(ImportantNoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.listener.refresh();
	}
}
