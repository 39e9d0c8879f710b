/*
 * Loads the current enrollments for a term through the inherited task and publishes them to the
 * classes screen. Before loading, it may show progress. Once results arrive, and only while the
 * activity is not finishing, each shared enrollment is copied into a fresh ClassSection. Those
 * copies replace the static classList, and then the adapter is notified. A progress update with
 * null errors opens one closable error dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Refreshes the enrollment class list. AppState.enrollments is emptied before the load, and
 * classSections is rebuilt from it once the result arrives.
 */
class LoadCurrentEnrollmentsTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask {  
	final EnrollmentClassesScreen screen;
	/**
	 * Used for the finishing checks, progress and dialogs, while screen supplies the adapter.
	 */
	private EnrollmentClassesScreen activity;	
	private boolean forceRefresh;
	private boolean showProgress = false;
	private Dialog dialog;
	
	public LoadCurrentEnrollmentsTask(EnrollmentClassesScreen screen, EnrollmentClassesScreen activity, String url, String term, boolean forceRefresh, boolean drop) {
		super(url, term, forceRefresh);
		this.screen = screen;
		this.activity = activity;
		this.forceRefresh = forceRefresh;
		// The drop argument decides whether progress is shown at the start and hidden again when
		// results arrive.
		showProgress = drop;
	}
	
	protected void onClassesLoaded(List classes) {
		if(!activity.isFinishing()) {

			if(showProgress) activity.showProgress(false);
			com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.classSections.clear();
			// Sections are built from AppState.enrollments, not from the classes argument, which only
			// decides whether to rebuild. A null or empty result leaves classSections empty.
			if(classes != null && classes.size() > 0) {
		    	Iterator iterator = com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.enrollments.iterator();
		    	while(iterator.hasNext()) {
		    		com.school.model.ClassSection course = (com.school.model.ClassSection)iterator.next();
		    		com.school.model.ClassSection section = new com.school.model.ClassSection(course.getData());
		    		com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.classSections.add(section);
		    		
		    	}	
			}
	    	// The old list is emptied before it is replaced by a new one, so anything still
	    	// holding the old list sees it empty.
	    	EnrollmentClassesScreen.classList.clear();
	    	EnrollmentClassesScreen.classList = new ArrayList(com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.classSections);
	    	if(screen.adapter != null) screen.adapter.notifyDataSetChanged();
		}    	
	}

	protected void onProgressUpdate(Object... errors) {		
		if(errors == null) {
			if (!activity.isFinishing()) {
				// A dialog is created only when none exists or the last one was dismissed, so
				// repeated error updates do not stack dialogs. Its dismissal is reported to the
				// activity.
				if(dialog == null || !dialog.isShowing()) {		
					dialog = DialogFactory.create(activity, activity.getString(R.string.unable_course_msg), 
							activity.getString(R.string.close), null, null);
					dialog.setOnDismissListener(activity);
					dialog.show();	
				}
			}
		}		
	}
	
	protected void onPreExecute() {
		com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.enrollments.clear();
		if(showProgress) activity.showProgress(true);
	}

	protected void onPostExecute(Object result) {
		onClassesLoaded((List) result);
	}	
}
