/*
 * Adds one class section to the shopping cart through the inherited add-to-cart request and drives
 * the tablet enrollment screen around it. onPreExecute builds and shows a progress dialog naming
 * the class. handleResponse, reached through onPostExecute, dismisses that dialog and then
 * branches. It opens login when authentication is required and no password is stored, shows a
 * network toast when no status came back, and otherwise reloads the cart or shows an error chosen
 * from the server's response code and message.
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
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class AddToCartTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.AddToCartTask {
	private TabletEnrollmentScreen enrollmentScreen;
	ClassSection course;
	private Dialog progressDialog;

	public AddToCartTask(TabletEnrollmentScreen enrollmentScreen,
			Dialog progressDialog, String baseUrl, ClassSection course,
			String acadCareer) {
		super(baseUrl, course.getInstitution(), course.getTermNo(), course
				.getClassNo(), acadCareer);
		this.enrollmentScreen = enrollmentScreen;
		this.course = course;
		this.progressDialog = progressDialog;
	}

	protected void handleResponse(com.school.model.Status status) {

		// isShowing is called on the dialog that onPreExecute created, so this handler relies on
		// onPreExecute having run first. Closing and clearing the dialog before any branch means
		// it goes away on every path, including login and network failure.
		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		this.progressDialog = null;

		if (TabletEnrollmentScreen.requiresAuthentication
				&& HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
			enrollmentScreen.showLoginScreen();
		else if (status == null)
			Toast.makeText(
					enrollmentScreen,
					enrollmentScreen.getResources().getString(
							R.string.msg_network), Toast.LENGTH_SHORT).show();
		else {

			final Hashtable data = (Hashtable) status.parseTable("status");

			if (data != null) {
				String responseCode = (String) data.get("responseCode");
				String responseMessage = (String) data.get("responseMessage");

				// Code "0" (compared ignoring case) means success, so the cart is reloaded. The
				// screen is then told an "addsc" action finished, with false in the slot where
				// AddWaitlistTask passes its waitlisted flag.
				if (responseCode.equalsIgnoreCase("0")) {
					enrollmentScreen.reloadShoppingCart();
					enrollmentScreen.onActionCompleted("addsc", false);
				} else if (responseMessage.contains("RELATE_CLASS_NBR")
						|| responseMessage.contains("CLASS_NBR2"))
					enrollmentScreen.showErrorMessage(enrollmentScreen
									.getString(R.string.two_coreq_restriction_msg));
				else
					enrollmentScreen.showErrorMessage(enrollmentScreen
							.getString(R.string.add_error_msg)
							+ " "
							+ course.getClassTitle()
							+ " : "
							+ responseMessage);

			}

		}

	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((com.school.model.Status) result);
	}

	@Override
	protected void onPreExecute() {
		final StringBuilder sb = new StringBuilder();
		sb.append(enrollmentScreen.getString(R.string.enrollment_adding_shoppingcart_msg));
		sb.append(" ").append(course.getClassTitle()).append(" to Shopping Cart");

		// This dialog replaces whatever was passed to the constructor, and it is the one
		// handleResponse dismisses.
		this.progressDialog = DialogFactory.createProgressDialog(enrollmentScreen,
				enrollmentScreen.getString(R.string.please_wait), sb.toString());

		this.progressDialog.show();

	}
}
