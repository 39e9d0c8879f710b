/*
 * Enrolls one class section for the screen, shows a progress dialog while the request runs, and
 * then turns the server's status table into a toast, an error message or a refresh of the class
 * list. onPreExecute creates and shows the dialog that handleResponse later dismisses, so both
 * methods share the dialog field and must run in that order.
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

class AddClassTask extends EnrollClassTask {

	ClassSection course;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;

	public AddClassTask(EnrollmentClassesScreen screen, Dialog dialog, 
			String baseUrl, ClassSection course, boolean shoppingList) {
		super(baseUrl, course.getInstitution(), course.getTermNo(), course.getClassNo(), shoppingList, null);
		
		this.screen = screen;
		this.course = course;
		this.dialog = dialog;
	}

	protected void handleResponse(com.school.model.Status result) {

		// True when the server answers code 201. Such an answer counts as a success, and the flag
		// is passed on to refreshClasses.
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
				String responseCode = (String) all.get ("responseCode");
				String responseMessage = (String) all.get ("responseMessage");
				// Example: code "201" sets waiting and code "0" leaves it false, and both reach
				// onClassAdded. Any other code, such as "500", shows add_error_msg with the class
				// title and the server's message.
				if (responseCode.equalsIgnoreCase("201"))
					waiting = true;
				
				if  (! (responseCode.equalsIgnoreCase("0") || waiting))
					screen.showMessage( screen.getString(R.string.add_error_msg) + " " + course.getClassTitle() + " : " +  responseMessage);
				else {
					screen.onClassAdded ();
					screen.refreshClasses(waiting);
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
		String message1 = screen.getString(R.string.enrollment_adding_msg) + " " + course.getClassTitle();
		// When the screen's static addToWaitlist flag is set, the dialog says the class is going
		// to its waitlist instead of showing the plain adding message.
		String message2 = EnrollmentClassesScreen.addToWaitlist ?
				screen.getString(R.string.waiting_adding_msg) + " " + course.getClassTitle() + " waitlist"
				: message1;
				dialog = DialogFactory.createProgressDialog (screen, screen.getString (R.string.please_wait),					
						message2);

				dialog.show ();
	}

}
