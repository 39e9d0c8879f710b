/*
 * Shows a wait dialog while the inherited enroll request runs for the course's institution,
 * subject and catalog number, then updates the detail screen from the response. Codes "0" and
 * "201" both count as success; "201" also appends a warning note to the header. On success the
 * screen switches to its added state, clears caches, reloads class info for shopping-cart adds and
 * scrolls to the top. Any other code shows the server message through parseDate.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class EnrollmentDetailAddTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask {
	private EnrollmentDetailScreen screen;
	private com.school.model.ClassSection course;
	/**
	 * onPreExecute overwrites this with the wait dialog that onEnrollResult later dismisses; the
	 * constructor's dialog argument is held only until then.
	 */
	private Dialog dialog;

	public EnrollmentDetailAddTask(EnrollmentDetailScreen screen, Dialog dialog, String baseUrl, com.school.model.ClassSection course, boolean wait) {
		super(baseUrl, course.getInstitution(), course.getSubject(), course.getCatalogNo(), wait, null);
		this.screen = screen;
		this.course = course;
		this.dialog = dialog;
	}

	protected void onEnrollResult(com.school.model.Status status) {
		if(dialog.isShowing()) dialog.dismiss();
		dialog = null;

		// A null status is reported as a network problem, and a status with no table changes
		// nothing.
		if(status == null) Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else {
			Hashtable<String, String> sd = (Hashtable<String, String>) status.parseTable("status");
			if(sd != null) {
				String response = sd.get("responseCode");
				String message = sd.get("responseMessage");
				// 0 is success, 201 is success with warnings
				boolean warning = false;
				if(response.equalsIgnoreCase("201")) warning = true;
				if(response.equalsIgnoreCase("0") || warning) {
					screen.isSwapAdd = true;
					screen.updateButtonLayout();
					screen.findViewById(R.id.waitlist_separator_id).setVisibility(View.GONE);
					screen.findViewById(R.id.waitlist_indicator_container_id).setVisibility(View.GONE);
					screen.findViewById(R.id.header_button_left_id).setVisibility(View.INVISIBLE);
					String text = screen.getString(R.string.add_success_msg);

					// Example: with code "201" the header reads the success text, then ". ", then
					// the warning text; with "0" it shows the success text alone.
					if(warning) text += ". " + screen.getString(R.string.added_with_warning_msg);

					screen.headerText.setText(text);
					screen.findViewById(R.id.add_another_class_container_id).setVisibility(View.VISIBLE);
					screen.findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
					screen.findViewById(R.id.drop_action_container_id).setVisibility(View.GONE);
					screen.findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
					screen.clearCaches();
					// Only shopping-cart adds reload the class info, while the scroll to top runs
					// on every success.
					if(screen.isShoppingCartAdd) screen.loadClassInfo();
					screen.scrollToTop();
				}
				else {
					screen.parseDate(screen.getString(R.string.add_error_msg) + " " + course.getDisplayName() + " : " + message);
				}
			}
		}
	}

	protected void onPreExecute() {
		String msg = screen.getString(R.string.enrollment_adding_msg) + " " + course.getDisplayName();
		// The screen's static waitlisted flag switches the wait message to the waitlist wording,
		// which ends with the display name and " waitlist".
		if(EnrollmentDetailScreen.waitlisted) {
			msg = screen.getString(R.string.waiting_adding_msg) + " " + course.getDisplayName() + " waitlist";
		}
		dialog = DialogFactory.create(screen, screen.getString(R.string.please_wait), msg);
		dialog.show();
	}

	@Override
	protected void onPostExecute(Object status) {
		onEnrollResult((com.school.model.Status) status);
	}
}
