/*
 * Consumes every long press on a discussion row by returning true, without acting on it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class DiscussionsLongClickListener implements View.OnLongClickListener {

	final DiscussionsFragment fragment;
	
	DiscussionsLongClickListener (DiscussionsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onLongClick(View v) {
		v.getId();

		return true;
	}
	
}
