/*
 * Runs the inherited cart-removal request for one class section and, once the result is back on
 * the UI thread, refreshes the tablet enrollment screen's shopping cart when the server reports
 * code "0". Before it looks at the response, it checks whether the screen requires authentication
 * and no password is stored; if so, it opens the login screen instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.school.model.Status;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;

import java.util.Hashtable;

class AddCourseTask extends RemoveFromCartTask {

	private String term;
	private String classNumber;
	private TabletEnrollmentScreen screen;
	private ClassSection course;
	private Dialog progressDialog;

	public AddCourseTask(TabletEnrollmentScreen screen,
			Dialog progressDialog, String baseUrl, ClassSection course,
			String acadCareer) {

		// The parent request is keyed by the section's institution, term number and class number,
		// plus the academic career given by the caller.
		super(baseUrl, course.getInstitution(), course.getTermNo(), course
				.getClassNo(), acadCareer);

		this.term = baseUrl;
		this.classNumber = acadCareer;
		this.screen = screen;
		this.course = course;
		this.progressDialog = progressDialog;
	}

	protected void handleResponse(com.school.model.Status status) {

		if (TabletEnrollmentScreen.requiresAuthentication
				&& HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
			screen.showLoginScreen();
		else if (status != null) {

			// A missing status table, or any code other than "0", leaves the screen unchanged, and
			// no error or toast is shown on these paths.
			final Hashtable data = (Hashtable) status.parseTable("status");

			if (data != null) {
				String responseCode = (String) data.get("responseCode");
				String responseMessage = (String) data.get("responseMessage");

				if (responseCode.equalsIgnoreCase("0"))
					screen.reloadShoppingCart();

			}

		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((com.school.model.Status) result);
	}
}
