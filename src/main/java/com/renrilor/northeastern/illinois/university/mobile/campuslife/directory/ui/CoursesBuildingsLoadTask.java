/*
 * Loads campus buildings for the courses screen, showing the loading state during the load and
 * building the pager when a map arrives, unless the screen is closing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.BuildingsLoadTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Map;

class CoursesBuildingsLoadTask extends BuildingsLoadTask {
	/**
	 * Static, so every instance shares one dialog and a repeated null progress update does not
	 * stack a second one while it is showing.
	 */
	private static Dialog dialog;
	private CoursesScreen screen;

	public CoursesBuildingsLoadTask(CoursesScreen coursesScreen) {
		this.screen = coursesScreen;
	}

	//-------------------------------------------------------------------
	//  Task Functions
	//-------------------------------------------------------------------
	protected void finishLoad(Map result) {
		CoursesScreen.showLoadingStatic(this.screen, false);
		// A null result leaves the pager unbuilt.
		if ((!this.screen.isFinishing()) && (result != null)) {
			this.screen.setupPager();
		}
	}

	//-------------------------------------------------------------------
	//  Task Callbacks
	//-------------------------------------------------------------------
	protected void onPostExecute(Object result) {
		finishLoad((Map) result);
	}

	protected void onPreExecute() {
		CoursesScreen.showLoadingStatic(this.screen, true);
	}

	protected void onProgressUpdate(Object[] values) {
		// A null progress value shows the unable_campus_msg dialog; because the screen is its
		// dismiss listener, closing the dialog notifies the screen.
		if ((values == null) && (!this.screen.isFinishing()) && ((dialog == null) || (!dialog.isShowing()))) {
			dialog = DialogFactory.create(this.screen, this.screen.getString(R.string.unable_campus_msg), this.screen.getString(R.string.close), null, null);
			dialog.setOnDismissListener(this.screen);
			dialog.show();
		}
	}
}
