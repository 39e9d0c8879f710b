/*
 * Fetches the full record of AppState.currentClass from the screen's service URL, stores it back
 * in AppState, and then opens a view chosen by the mode. The progress indicator is shown before
 * the fetch and hidden afterwards, unless the screen is finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.FetchClassTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.ClassSection;

class ScreenLoadTask extends FetchClassTask {

	private EnrollmentClassesScreen screen;
	private int mode=0;
	final EnrollmentClassesScreen enrollmentScreen;

	public ScreenLoadTask(EnrollmentClassesScreen enrollmentScreen, EnrollmentClassesScreen screen, int mode) {

		// The academic career comes from the current term. When the term has none, the class's own
		// "acadCareer" value is used.
		super(enrollmentScreen.serviceUrl, 
				AppState.currentClass.getInstitution(), 
				AppState.currentClass.getTermNo(), 
				AppState.currentClass.getClassNo(),
				((AppState.currentTerm.getAcadCareer() == null) ? AppState.currentClass.getString ("acadCareer") : AppState.currentTerm.getAcadCareer()),
						false);

		this.enrollmentScreen= enrollmentScreen;

		this.screen = screen;
		this.mode = mode;
	}

	protected void handleResult(ClassSection result) {
		if (!screen.isFinishing()) {
			screen.showProgress (false);
			// A null result keeps the previous current class. Example: mode 2 calls
			// openAddClasses, mode 1 calls openShoppingCart, and the default 0 calls neither.
			if (result != null)
				AppState.currentClass = result;

			// the mode picks which view is opened once the class is loaded
			if (mode == 2)
				screen.openAddClasses ();
			else if (mode == 1)
				screen.openShoppingCart ();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ClassSection) result);
	}

	@Override
	protected void onPreExecute() {
		screen.showProgress (true);
	}
}
