/*
 * Drops the selected classes in one request, keyed by a catalog number passed in, and adds the
 * optional course's class number when it is given. A progress dialog shown in onPreExecute is
 * dismissed in handleResponse. handleResponse then turns the server's status table into one
 * message and clears the screen's selection.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class MultiDropTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask {

	private ClassSection enrollment;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;

	public MultiDropTask(EnrollmentClassesScreen screen, Dialog dialog, String baseUrl, ClassSection enrollment, String catalogNum, ClassSection course) {
		super(baseUrl, enrollment.getInstitution(), enrollment.getTermNo(), catalogNum, (course == null ? null : course.getClassNo()));
		this.screen = screen;
		this.enrollment = enrollment;
		this.dialog = dialog;
	}

	protected void handleResponse(com.school.model.Status result) {

		if (dialog.isShowing ())
			dialog.dismiss ();
		dialog = null;

		if (result == null) {
			Toast.makeText(screen, screen.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT).show();
		} else {
			Hashtable all = (Hashtable) result.parseTable("status");
			if (all != null) {
				// The enrollment screen is marked for refresh whatever code comes back, as long as
				// a status table is present.
				EnrollmentScreen.pendingRefresh = true;
				String responseCode = (String) all.get ("responseCode");
				// Only code "0" counts as success here. Unlike the add task, code "201" takes the
				// error path built from the status table.
				if (responseCode.equalsIgnoreCase("0")) {
					// The class names are read before the next step clears the selection, so the
					// message still lists them.
					String message = screen.getString (R.string.multi_drop_success_msg) + "\n" 
							+ EnrollmentClassesScreen.getSelectedClassNames ();
					screen.selectedClasses.clear ();
					screen.showMessage(message);
				} else {
					String message = screen.buildErrorMessage (all, screen.getString (R.string.multi_drop_error_msg),
							screen.getString (R.string.drop_error_msg));
					screen.selectedClasses.clear ();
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
		dialog = DialogFactory.createProgressDialog (screen, screen.getString (R.string.please_wait),
				screen.getString (R.string.multi_enrollment_drop_msg));

		dialog.show ();
	}

}
