package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class ReleaseNoteClickListener
		implements
			View.OnClickListener {
	final ReleaseNoteActivity activity;


	/**
	 * Constructor to set the parent
	 * 
	 * @param releaseNote
	 *          instance that created the listener
	 */
	ReleaseNoteClickListener(ReleaseNoteActivity releaseNote) {
		this.activity = releaseNote;
	}


	@Override
	public void onClick(View v) {
		// The side bar is opened before the activity finishes. Both happen on every click,
		// whichever view was tapped.
		activity.openSideBar();
		activity.finish();
	}

}
