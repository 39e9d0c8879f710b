/*
 * Drops an enrolled class through the inherited drop request, showing a progress dialog with the
 * class title while it runs. handleResponse closes the dialog and then shows login, shows a
 * network toast, or acts on the server's response code. On "0" it clears the screen's selected
 * class and the shared selected sections and reports a "drop" action; otherwise it shows the drop
 * error with the class title and the server message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.widget.Toast;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.Status;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class DropCourseTask extends DropClassTask {

	private TabletEnrollmentScreen screen;
	private ClassSection course;
	private Dialog progressDialog;

	public DropCourseTask(TabletEnrollmentScreen screen,
			Dialog progressDialog, String baseUrl, ClassSection c,
			ClassSection course) {
		// The first section supplies the institution, term number and course id. The second
		// supplies only its class number, and when it is null the parent receives null for that
		// value.
		super(baseUrl, c.getInstitution(), c.getTermNo(), c.getCourseId(), course == null ?
				null : course.getClassNo());
		this.screen = screen;
		this.course = c;
		this.progressDialog = progressDialog;
	}

	protected void handleResponse(com.school.model.Status status) {

		// handleResponse calls isShowing on the dialog built in onPreExecute, so it relies on
		// onPreExecute having run first.
		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();

		this.progressDialog = null;

		if (TabletEnrollmentScreen.requiresAuthentication
				&& HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
			this.screen.showLoginScreen();
		else if (status == null) {
			Toast.makeText(this.screen,
					this.screen.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT).show();
		} else {

			final Hashtable data = (Hashtable) status.parseTable("status");

			if (data != null) {
				String responseCode = (String) data.get("responseCode");
				String responseMessage = (String) data.get("responseMessage");

				if (responseCode.equalsIgnoreCase("0")) {

					this.screen.selectedClass = null;

					// selectedSections is static on TabletEnrollmentScreen, so this clear empties
					// the one shared collection rather than anything held per screen instance.
					TabletEnrollmentScreen.selectedSections.clear();

					screen.onActionCompleted( "drop", false);

				} else {
					// The title here comes from getTitle, whereas the cart tasks use
					// getClassTitle.
					screen.showErrorMessage( this.screen
							.getString(R.string.drop_error_msg)
							+ " "
							+ course.getTitle()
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
		this.progressDialog = DialogFactory.createProgressDialog(this.screen,
				this.screen.getString(R.string.please_wait),
				this.screen.getString(R.string.enrollment_dropping_msg) + " "
						+ course.getTitle());

		this.progressDialog.show();

	}

}
