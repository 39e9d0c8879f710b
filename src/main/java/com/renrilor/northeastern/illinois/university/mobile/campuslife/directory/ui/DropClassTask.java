/*
 * Drops one enrolled class. onPreExecute shows a progress dialog that names the catalog number,
 * and handleResponse dismisses it and acts on the server's status table. Code "0" tells the screen
 * the class was dropped and refreshes the list without the waiting flag. Any other code shows
 * drop_error_msg with the catalog number and the server's message, and a null result shows the
 * network toast.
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

/**
 * The class has the same simple name as its superclass, so the fully qualified name is needed to
 * extend it.
 */
class DropClassTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask {

	private ClassSection enrollment;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;

	public DropClassTask(EnrollmentClassesScreen screen, Dialog dialog, String baseUrl, ClassSection enrollment, ClassSection course) {
		// The optional second course adds its class number to the request. When that course is
		// null, null is sent in its place.
		super(baseUrl, enrollment.getInstitution(), enrollment.getTermNo(), enrollment.getClassNo(), (course == null ? null : course.getClassNo()));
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
				String responseCode = (String) all.get ("responseCode");
				String responseMessage = (String) all.get ("responseMessage");
				if (responseCode.equalsIgnoreCase("0")) {

					screen.onClassDropped();
					screen.refreshClasses(false);
				} else {
					screen.showMessage( screen.getString(R.string.drop_error_msg) + " " + enrollment.getCatalogNumber() + " : " +  responseMessage);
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
				screen.getString (R.string.enrollment_dropping_msg) + " " + enrollment.getCatalogNumber());

		dialog.show ();
	}

}
