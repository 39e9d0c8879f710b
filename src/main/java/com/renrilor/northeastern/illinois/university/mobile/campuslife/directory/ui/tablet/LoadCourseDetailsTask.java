/*
 * Fetches the full details of one class for the tablet enrollment screen's detail panel. Both
 * constructors pass the screen's service URL and the section's institution, term number and course
 * id. They also pass an academic career from AppState.currentTerm, or from the section's
 * "acadCareer" property when the term has none. onPreExecute hides the empty panel and puts the
 * detail panel into a loading state. handleResult ends loading and then shows login, hides the
 * panel with a network toast, or stores and displays the class.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.widget.Toast;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.FetchClassTask;

class LoadCourseDetailsTask extends FetchClassTask {
	final TabletEnrollmentScreen screen;
	private TabletEnrollmentScreen enrollmentScreen;
	private boolean refresh;
	private boolean reload;

	public LoadCourseDetailsTask(TabletEnrollmentScreen tabletEnrollmentScreen,
			TabletEnrollmentScreen activity, ClassSection course, boolean isRefresh,
			boolean reload) {

		// AppState.currentTerm must be non-null, because its getAcadCareer is called while the
		// arguments to the parent constructor are built.
		super(tabletEnrollmentScreen.serviceUrl, course.getInstitution(), course.getTermNo(),
				course.getCourseId(),
				AppState.currentTerm.getAcadCareer() == null ? course
						.getProperty("acadCareer") : AppState.currentTerm
						.getAcadCareer(), isRefresh);
		this.screen = tabletEnrollmentScreen;
		this.enrollmentScreen = activity;
		this.refresh = isRefresh;
		this.reload = reload;
	}

	public LoadCourseDetailsTask(TabletEnrollmentScreen enrollmentScreen,
			TabletEnrollmentScreen activity, boolean isRefresh) {
		// This form takes the class from AppState.selectedCourse, which must be set before
		// construction, and it always sets reload to false.
		super(enrollmentScreen.serviceUrl,
				AppState.selectedCourse.getInstitution(), AppState.selectedCourse.getTermNo(),
				AppState.selectedCourse.getCourseId(), AppState.currentTerm.getAcadCareer() == null ? AppState.selectedCourse
						.getProperty("acadCareer") : AppState.currentTerm.getAcadCareer(),
				isRefresh);
		this.screen = enrollmentScreen;
		this.enrollmentScreen = activity;
		this.refresh = isRefresh;

		this.reload = false;
	}

	protected void handleResult(ClassSection data) {
		// When the activity is finishing, all UI work is skipped, including ending the loading
		// state.
		if (!this.enrollmentScreen.isFinishing()) {

			enrollmentScreen.setDetailsLoading( false);

			if (TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
				screen.showLoginScreen();

			else {

				if (data == null) {

					this.enrollmentScreen.enrollmentDetailsPanel.setVisibility(View.GONE);
					Toast.makeText(screen,
							screen.getResources().getString(R.string.msg_network),
							Toast.LENGTH_SHORT).show();
				} else {

					// save the current course that we show in details screen
					this.screen.selectedClass = data;					

					this.enrollmentScreen.showClassDetails( data );

					this.enrollmentScreen.enrollmentDetailsPanel.setVisibility(View.VISIBLE);

					// With reload set, the list adapter is refreshed. Otherwise the enroll actions
					// are updated only in mode "E" (ignoring case), and other modes do nothing
					// more. LoadClassListTask uses the second constructor, so it always lands in
					// the non-reload branch.
					if (reload)
						this.enrollmentScreen.enrollmentAdapter.notifyDataSetChanged();
					else if (this.enrollmentScreen.mode
							.equalsIgnoreCase("E"))
						this.enrollmentScreen.updateEnrollActions();
										
				}
				
				// The shared static selectedSections is cleared after both a failed and a
				// successful fetch, but not on the login path.
				TabletEnrollmentScreen.selectedSections.clear();				

			}

		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ClassSection) result);
	}

	@Override
	protected void onPreExecute() {
		this.enrollmentScreen.emptyPanel.setVisibility(View.GONE);
		this.enrollmentScreen.enrollmentDetailsPanel.setVisibility(View.VISIBLE);

		enrollmentScreen.setDetailsLoading( true);
	}
}
