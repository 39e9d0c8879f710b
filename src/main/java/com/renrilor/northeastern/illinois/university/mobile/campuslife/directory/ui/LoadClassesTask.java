/*
 * Loads the shopping cart classes for a term and publishes them to the shared AppState lists and
 * to the screen's static classList, then refreshes the adapter. onPreExecute empties those lists
 * first, so the screen shows nothing until handleResult fills them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ShoppingCartTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.List;

class LoadClassesTask extends ShoppingCartTask {

	private EnrollmentClassesScreen screen;
	private boolean showStudyOptions;


	public LoadClassesTask(EnrollmentClassesScreen screen, String baseUrl, String term, boolean showStudyOptions)
	{
		super(baseUrl, term, true);

		this.screen = screen;
		this.showStudyOptions = showStudyOptions;
	}

	protected void handleResult(List result) {
		if (!screen.isFinishing ()) {
			screen.showProgress (false);
			// A null or empty result shows the empty-section layout, and the lists stay as
			// onPreExecute left them, cleared.
			if (result != null && result.size() >0) {
				AppState.loadedClasses = new ArrayList<ClassSection>(result);
				AppState.displayedClasses.clear();
				// After this assignment, displayedClasses and loadedClasses are the same list
				// object, while classList gets its own copy.
				AppState.displayedClasses = AppState.loadedClasses;
				EnrollmentClassesScreen.classList = new ArrayList<ClassSection>(AppState.loadedClasses);
				screen.emptySectionLayout.setVisibility (View.GONE);				
				if (screen.adapter != null )
					screen.adapter.notifyDataSetChanged();
			}
			else
				screen.emptySectionLayout.setVisibility (View.VISIBLE);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult ((List) result);
	}

	@Override
	protected void onPreExecute() {
		AppState.loadedClasses.clear ();
		EnrollmentClassesScreen.classList.clear ();
		screen.emptySectionLayout.setVisibility (View.GONE);

		// The progress indicator appears only on the first load. The flag is cleared so that later
		// reloads run without it.
		if (screen.firstLoad) {
			screen.showProgress (true);
			screen.firstLoad = false;
		}
	}
}
