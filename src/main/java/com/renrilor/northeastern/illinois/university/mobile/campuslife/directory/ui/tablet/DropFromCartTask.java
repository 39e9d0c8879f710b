/*
 * Removes one class section from the shopping cart and reports the outcome on the tablet
 * enrollment screen. doInBackground routes through an overridden removeFromCart, which calls the
 * parent request and then waits two seconds before returning its status. onPreExecute shows a
 * progress dialog naming the class. handleResponse, reached from onPostExecute, closes that
 * dialog, handles login and network failure, reloads the cart or shows an error, and clears the
 * shared selected sections whenever a status came back.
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
import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class DropFromCartTask extends RemoveFromCartTask {

	private String term;
	private String classNumber;
	private TabletEnrollmentScreen screen;
	private ClassSection course;
	private Dialog progressDialog;

	public DropFromCartTask(TabletEnrollmentScreen screen,
			Dialog progressDialog, String baseUrl, ClassSection course,
			String acadCareer) {

		super(baseUrl, course.getInstitution(), course.getTermNo(), course
				.getClassNo(), acadCareer);

		this.term = baseUrl;
		this.classNumber = acadCareer;
		this.screen = screen;
		this.course = course;
		this.progressDialog = progressDialog;
	}
	@Override
	protected com.school.model.Status removeFromCart(Object... params)
	{
		com.school.model.Status rawdat = null;
		try
		{
			// The wait runs on the background thread after the request returns. The progress
			// dialog therefore stays up for the request time plus two seconds, while the UI thread
			// stays free.
			rawdat = super.removeFromCart(params);
			// hold the result back for two seconds
			Thread.sleep(2000);
		}
		catch ( InterruptedException e )
		{
			// If the wait is interrupted, the stack trace is printed and the status already
			// returned by the request is still passed on.
			e.printStackTrace();
		}
		return rawdat;
	}

	protected void handleResponse(com.school.model.Status status) 
	{

		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();

		this.progressDialog = null;

		if (TabletEnrollmentScreen.requiresAuthentication
				&& HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
			screen.showLoginScreen();
		else if (status == null) {
			Toast.makeText(this.screen,
					this.screen.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT).show();
		} else {

			final Hashtable data = (Hashtable) status.parseTable("status");

			if (data != null) {
				String responseCode = (String) data.get("responseCode");
				String responseMessage = (String) data.get("responseMessage");

				// Code "0" reloads the cart and reports a "dropsc" action. Any other code shows
				// the drop error text, the class title and the server message.
				if (responseCode.equalsIgnoreCase("0")) {
					screen.reloadShoppingCart();
					screen.onActionCompleted( "dropsc", false);
				} else {
					screen.showErrorMessage( this.screen
							.getString(R.string.drop_error_msg)
							+ " "
							+ course.getClassTitle()
							+ " : "
							+ responseMessage);

				}
			}
			
			// This clear sits outside the data check, so it runs for every non-null status,
			// including one without a status table, but not on the login or network-error paths.
			TabletEnrollmentScreen.selectedSections.clear();
			
		}

	}

	@Override
	protected Object doInBackground( Object[] params )
	{
		// Overriding doInBackground sends the background step through the delayed removeFromCart
		// above instead of the parent's own path.
		return removeFromCart( params );
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleResponse((com.school.model.Status) result);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = DialogFactory.createProgressDialog(this.screen,
				this.screen.getString(R.string.please_wait),
				this.screen.getString(R.string.enrollment_remove_shoppingcart_msg) + " "
						+ course.getClassTitle() + " from Shopping Cart");

		this.progressDialog.show();

	}

}
