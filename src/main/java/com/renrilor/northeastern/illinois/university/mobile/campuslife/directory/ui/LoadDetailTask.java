/*
 * Fetches full class details for the screen's enrollment. The result goes into enrollmentItem, and
 * then the details HTML is rendered. Before the fetch, enrollmentItem is cleared and progress is
 * shown. A null result shows a network toast instead, and nothing happens once the activity is
 * finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class LoadDetailTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.FetchClassTask {
	final EnrollmentDetailScreen screen;
	private EnrollmentDetailScreen activity;
	private boolean showDetails = true;
	
	public LoadDetailTask(EnrollmentDetailScreen screen, EnrollmentDetailScreen activity, boolean showDetails) {		
		// The academic career comes from the current term, falling back to the enrollment's own
		// acadCareer field when the term has none.
		super(screen.url, screen.enrollment.getInstitution(), screen.enrollment.getTermNo(), screen.enrollment.getClassNo(), 
				com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.currentTerm.getAcadCareer() == null ? screen.enrollment.getString("acadCareer") : com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.currentTerm.getAcadCareer(), showDetails);
		this.screen = screen;
		this.activity = activity;
		this.showDetails = showDetails;
	}
	
	protected void onClassLoaded(com.school.model.ClassSection classSection) {
		if(!activity.isFinishing()) {
			// Progress is hidden before the null check, so it is hidden whether or not the fetch
			// succeeded.
			activity.showProgress(false);
			if(classSection == null) Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
			else {
				screen.enrollmentItem = classSection;
				screen.loadDetailsHtml();
			}
		}
	}
	
	protected void onPreExecute() {
		screen.enrollmentItem = null;
		activity.showProgress(true);
	}
	
	protected void onPostExecute(Object result) {
		onClassLoaded((com.school.model.ClassSection) result);
	}	
}
