/*
 * Removes the selected classes from the shopping cart in one request, keyed by a catalog number
 * and a section id. doInBackground goes through the overridden removeFromCart, which waits two
 * seconds after the server call before it returns the status. onPreExecute shows a progress dialog
 * that handleResponse dismisses before it reports the outcome and clears the screen's selection.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class MultiRemoveFromCartTask extends RemoveFromCartTask {

	private String termId4;
	private ClassSection course;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;
	private String sectionId;

	public MultiRemoveFromCartTask(EnrollmentClassesScreen screen, Dialog dialog, String baseUrl, ClassSection course, 
			String catalogNumber, String secId) {
		super(baseUrl,  course.getInstitution(),  course.getTermNo(), catalogNumber, secId);
		this.termId4 = baseUrl;
		this.sectionId = secId;
		this.screen = screen;
		this.course = course;
		this.dialog = dialog;
	}

	@Override
	protected com.school.model.Status removeFromCart(Object... params) {
		com.school.model.Status result = null;
		try {
			//try to sleep for two sec
			result =  super.removeFromCart(params);
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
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
				// Code "0" shows the cart success text followed by the selected class names. Any
				// other code shows an error that buildErrorMessage builds from the status table.
				// Unlike the add and drop tasks, this one sets no refresh flag on the enrollment
				// screen.
				if (responseCode.equalsIgnoreCase("0")) {
					String message = screen.getString (R.string.multi_drop_shoppingcart_success_msg) + "\n"
							+ EnrollmentClassesScreen.getSelectedClassNames ();
					screen.selectedClasses.clear ();
					screen.showMessage(message);
				} else {
					String message = screen.buildErrorMessage (all, screen.getString (R.string.multi_remove_error_msg),
							screen.getString (R.string.drop_error_msg));
					screen.selectedClasses.clear ();
					screen.showMessage(message);
				}				
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return removeFromCart(params);
	}
	@Override
	protected void onPostExecute(Object result) {
		handleResponse ((com.school.model.Status) result);
	}

	@Override
	protected void onPreExecute() {
		dialog = DialogFactory.createProgressDialog (screen, screen.getString (R.string.please_wait),
				screen.getString (R.string.multi_remove_shoppingcart_msg));
		dialog.show ();
	}

}
