/*
 * Enrolls the classes selected on the screen in one request, identified by a catalog number passed
 * in instead of the course's class number. A progress dialog shown in onPreExecute is dismissed in
 * handleResponse, which turns the server's status table into a single summary message. Whenever a
 * status table arrives, the task also clears the shared selection and marks the enrollment screen
 * for refresh.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class MultiAddTask extends EnrollClassTask {

	ClassSection course;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;

	public MultiAddTask(EnrollmentClassesScreen screen, Dialog dialog, 
			String baseUrl, ClassSection course, String catalogNumber, boolean shoppingList) {
		super(baseUrl, course.getInstitution(), course.getTermNo(), 
				catalogNumber, shoppingList, null);

		this.screen = screen;
		this.course = course;
		this.dialog = dialog;
	}

	protected void handleResponse(com.school.model.Status result) {

		boolean waiting = false;

		if (dialog.isShowing ())
			dialog.dismiss ();
		dialog = null;
		if (result == null) {
			Toast.makeText(screen, screen.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT).show();
		} else {
			Hashtable all = (Hashtable) result.parseTable("status");
			if (all != null) {
				// Set as soon as a status table arrives, whether the request succeeded or not.
				EnrollmentScreen.pendingRefresh = true;
				String responseCode = (String) all.get ("responseCode");
				if (responseCode.equalsIgnoreCase("201"))
					waiting = true;

				// Example: codes "0" and "201" both count as success and list the selected class
				// names under the success text. The names are read before the selection is
				// cleared. Any other code uses buildErrorMessage with the multi-class and
				// single-class error texts.
				if (! (responseCode.equalsIgnoreCase("0") || waiting)) {
					String message = screen.buildErrorMessage (all, screen.getString (R.string.multi_add_error_msg),
							screen.getString (R.string.add_error_msg));
					EnrollmentClassesScreen.selectedClasses.clear ();
					screen.showMessage(message);
				} else {
					String message = screen.getString (R.string.multi_add_success_msg) + "\n"
					+ EnrollmentClassesScreen.getSelectedClassNames ();
					EnrollmentClassesScreen.selectedClasses.clear ();
					screen.showMessage(message);
				}	
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse ((com.school.model.Status) result);
	}

	@Override
	protected void onPreExecute() {
		String message = screen.getString(R.string.multi_enrollment_adding_msg);

		dialog = DialogFactory.createProgressDialog (screen, screen.getString (R.string.please_wait),					
				message);

		dialog.show ();
	}

}
