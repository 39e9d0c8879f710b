/*
 * Removes one class from the shopping cart and shows a progress dialog with the class title while
 * doInBackground runs the overridden removeFromCart, which waits two seconds after the server
 * call. handleResponse dismisses the dialog. On code "0" it marks the cart as changed, reloads it
 * and refreshes the class list; on any other code it shows drop_error_msg with the title and the
 * server's message.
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

class SingleRemoveFromCartTask extends RemoveFromCartTask {

	private String baseUrl;
	private ClassSection course;
	private Dialog dialog;
	private EnrollmentClassesScreen screen;
	private String sectionId;

	public SingleRemoveFromCartTask(EnrollmentClassesScreen screen, Dialog dialog, String baseUrl, ClassSection course, String secId) {
		super(baseUrl,  course.getInstitution(),  course.getTermNo(), course.getClassNo(), secId);
		this.baseUrl = baseUrl;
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
			// The wait comes after the server call, so the result is already in hand. If the wait
			// is interrupted, the stack trace is printed and the result is still returned.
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
				String responseMessage = (String) all.get ("responseMessage");
				if (responseCode.equalsIgnoreCase("0")) {
					// Example: a "0" response runs three steps in this order: it sets the flag,
					// reloads the cart, then refreshes the list without the waiting flag. A null
					// result shows the network toast instead.
					screen.cartChanged = true;
					screen.reloadShoppingCart ();
					screen.refreshClasses(false);
				} else {
					screen.showMessage( screen.getString(R.string.drop_error_msg) + " " + course.getClassTitle() + " : " +  responseMessage);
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
				screen.getString (R.string.enrollment_remove_shoppingcart_msg) + " " + course.getClassTitle() + " from Shopping Cart");
		dialog.show ();
	}

}
