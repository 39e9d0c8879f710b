/*
 * Removes one class from the shopping cart without a progress dialog of its own. It asks the
 * screen to reload the cart only when the server answers code "0". A null result, a missing status
 * table or any other code leaves the screen unchanged and shows no message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class ClassStatusTask extends RemoveFromCartTask {

	private String termId2;
	private ClassSection course;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;
	private String sectionId;

	public ClassStatusTask(EnrollmentClassesScreen screen, Dialog dialog, String baseUrl, ClassSection course, String secId) {
		// The section id is sent with the course's institution, term and class number.
		super(baseUrl,  course.getInstitution(),  course.getTermNo(), course.getClassNo(), secId);
		this.termId2 = baseUrl;
		this.sectionId = secId;
		this.screen = screen;
		this.course = course;
		this.dialog = dialog;
	}

	protected void handleResponse(com.school.model.Status result) {
		if (result == null) {
		} else {
			Hashtable all = (Hashtable) result.parseTable("status");
			if (all != null) {
				String responseCode = (String) all.get ("responseCode");
				String responseMessage = (String) all.get ("responseMessage");
				if (responseCode.equalsIgnoreCase("0")) {
					screen.reloadShoppingCart ();
				}
			}
		}
	}


	@Override
	protected void onPostExecute(Object result) {

		handleResponse ((com.school.model.Status) result);
	}



}
