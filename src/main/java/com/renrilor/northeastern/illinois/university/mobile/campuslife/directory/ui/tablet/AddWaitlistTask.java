/*
 * Enrolls in one class section, or joins its waitlist, through the inherited enrollment request
 * and updates the tablet enrollment screen with the result. onPreExecute shows a progress dialog
 * whose text depends on the screen's static waitlistRequired flag. handleResponse, reached from
 * onPostExecute, closes that dialog and then shows login, a network toast, a reload of
 * enrollments, or an error message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.widget.Toast;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.school.model.Status;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class AddWaitlistTask extends EnrollClassTask {

	private TabletEnrollmentScreen screen;
	ClassSection course;
	private Dialog progressDialog;

	public AddWaitlistTask(TabletEnrollmentScreen screen,
			Dialog progressDialog, String baseUrl, ClassSection course,
			boolean waitlist) {

		// The caller's waitlist flag goes to the parent request along with the section's
		// institution, term number and class number; the last argument is passed as null.
		super(baseUrl, course.getInstitution(), course.getTermNo(), course
				.getClassNo(), waitlist, null);

		this.screen = screen;
		this.course = course;
		this.progressDialog = progressDialog;
	}

	protected void handleResponse(com.school.model.Status status) {

		// The dialog closed here is the one onPreExecute built, so it goes away whatever the
		// outcome, including the login and network-error paths.
		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		this.progressDialog = null;

		if (TabletEnrollmentScreen.requiresAuthentication
				&& HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
			screen.showLoginScreen();
		else if (status == null) {
			Toast.makeText(screen,
					screen.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT).show();
		} else {

			final Hashtable data = (Hashtable) status.parseTable("status");

			if (data != null) {
				String responseCode = (String) data.get("responseCode");
				String responseMessage = (String) data.get("responseMessage");
				boolean waitlisted = false;

				// Code "201" counts as waitlisted and "0" as plain success. Both reload
				// enrollments and report an "add" action, with true only for "201". For example,
				// "201" gives onActionCompleted("add", true), while "5" falls through to the error
				// message.
				if (responseCode.equalsIgnoreCase("201"))
					waitlisted = true;

				if (responseCode.equalsIgnoreCase("0") || waitlisted) {
					screen.reloadEnrollment();										
					screen.onActionCompleted( "add", waitlisted);
				} else {
					screen.showErrorMessage( screen
							.getString(R.string.add_error_msg)
							+ " "
							+ course.getClassTitle()
							+ " : "
							+ responseMessage);
				}
			}
		}

	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((com.school.model.Status) result);
	}

	@Override
	protected void onPreExecute() {

		StringBuilder sb = new StringBuilder();

		// The dialog text follows the screen's static waitlistRequired flag rather than the
		// waitlist argument given to the constructor. When the flag is set, the text is the
		// waitlist-adding message, the class title and " waitlist".
		if (TabletEnrollmentScreen.waitlistRequired)
			sb.append(
					screen.getString(R.string.waiting_adding_msg)).append(" ")
					.append(course.getClassTitle()).append(" waitlist");
		else {
			sb.append(screen.getString(R.string.enrollment_adding_msg));
			sb.append(" ").append(course.getClassTitle());
		}

		this.progressDialog = DialogFactory.createProgressDialog(screen,
				screen.getString(R.string.please_wait), sb.toString());

		this.progressDialog.show();

	}

}
