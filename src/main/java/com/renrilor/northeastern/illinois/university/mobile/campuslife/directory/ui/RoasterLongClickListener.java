package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

/**
 * Consumes every long press on a directory row, so no click follows it.
 */
class RoasterLongClickListener
		implements
			View.OnLongClickListener {
	final RoasterFragment fragment;


	/**
	 * Constructor to set the parent
	 * 
	 * @param fragment
	 *          instance that created the listener
	 */
	RoasterLongClickListener(RoasterFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public boolean onLongClick(View v) {
		final int viewId = v.getId();

		return true;
	}

}
