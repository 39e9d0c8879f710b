/*
 * Loads planner courses through the inherited task and feeds them to the planner screen.
 * onPreExecute empties the shared plannerCourses, hides the empty view and shows progress. When
 * results arrive and the screen is not finishing, each course is appended to that list and the
 * adapter is refreshed. With no results, the empty layout is shown with a no-planner message
 * instead. A progress update with null errors opens an error dialog whose dismissal is reported to
 * the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

class LoadPlannerTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.PlannerTask {
	private EnrollmentPlannerScreen screen;
	/**
	 * Held per task, so the check below sees a dialog this task left showing and doesn't open a
	 * second one, and the dialog does not outlive the screen it was made for.
	 */
	private Dialog progressDialog;
	private boolean includeClosed;
	
	public LoadPlannerTask(EnrollmentPlannerScreen screen, String baseUrl, String institution, String careerCode, String sessionId, boolean includeClosed) {
		super(baseUrl, institution, careerCode, sessionId, includeClosed);
		this.screen = screen;
		this.includeClosed = includeClosed;		
	}

	protected void onPlannerLoaded(com.school.model.PlannerCourse[] courses) {
		if(!screen.isFinishing()) {
			screen.showProgress(false);
			if(courses != null && courses.length > 0) {
				for(int i = 0; i < courses.length; i++) {
					com.school.model.PlannerCourse course = courses[i];
					com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.plannerCourses.add(course);
				}
				// The adapter takes its array snapshot of plannerCourses in notifyDataSetChanged,
				// so this call must come after all courses are added.
				screen.adapter.notifyDataSetChanged();
			}
			else {
				// emptyDetailsView may be null and is then skipped, but emptyLayout is made
				// visible regardless.
				if(screen.emptyDetailsView != null) screen.emptyDetailsView.setText(screen.getString(R.string.enrollment_no_planner_msg));
				screen.emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void onProgressUpdate(Object... errors) {
		if(errors == null) {
			if (!screen.isFinishing()) {
				if(progressDialog == null || !progressDialog.isShowing()) {						
					progressDialog = DialogFactory.create(screen, screen.getString(R.string.unable_course_msg), 
							screen.getString(R.string.close), null, null);
					progressDialog.setOnDismissListener(screen);
					progressDialog.show();
				}
			}
		}		
	}
	
	protected void onPreExecute() {
		com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.plannerCourses.clear();
		screen.emptyView.setVisibility(View.GONE);
		screen.showProgress(true);
	}

	protected void onPostExecute(Object result) {
		onPlannerLoaded((com.school.model.PlannerCourse[]) result);
	}	
}
