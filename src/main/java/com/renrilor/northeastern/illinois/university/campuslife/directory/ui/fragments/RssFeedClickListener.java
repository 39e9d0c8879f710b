/*
 * View click listener that keeps a fragment reference, while its empty onClick leaves every click
 * without effect.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;

class RssFeedClickListener implements View.OnClickListener {
	final RssFeedChildFragment fragment;

	RssFeedClickListener(RssFeedChildFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(View view) {
		// clicks are ignored
	}

}
