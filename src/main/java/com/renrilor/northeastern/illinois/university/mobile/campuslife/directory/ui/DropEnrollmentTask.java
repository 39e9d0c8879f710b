/*
 * Shows a wait dialog while the inherited drop request runs, then updates the detail screen with
 * the result. The constructor forwards the course's institution, term and class number, and the
 * corequisite's class number, or null when there is no corequisite. On response code "0" the
 * screen switches to its dropped state, caches are cleared and the shared enrollments are emptied.
 * Any other code shows the server message through parseDate.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class DropEnrollmentTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask {
	private EnrollmentDetailScreen screen;
	private com.school.model.ClassSection course;
	/**
	 * onPreExecute overwrites this with its own wait dialog, so the dialog given to the
	 * constructor is not the one dismissed in onDropResult.
	 */
	private Dialog dialog;

	public DropEnrollmentTask(EnrollmentDetailScreen screen, Dialog dialog, String baseUrl, com.school.model.ClassSection course, com.school.model.ClassSection coreqClass) {
		super(baseUrl, course.getInstitution(), course.getTermNo(), course.getClassNo(), coreqClass == null ? null : coreqClass.getClassNo());
		this.screen = screen;
		this.course = course;
		this.dialog = dialog;
	}

	protected void onDropResult(com.school.model.Status status) {
		if(dialog.isShowing()) dialog.dismiss();
		dialog = null;
		// A null status shows a network toast. A status with no parsed table changes nothing
		// further.
		if(status == null) Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else {
			Hashtable<String, String> sd = (Hashtable<String, String>) status.parseTable("status");
			if(sd != null) {
				String response = sd.get("responseCode");
				String message = sd.get("responseMessage");
				if(response.equalsIgnoreCase("0")) {
					screen.isSwapDrop = true;
					screen.updateButtonLayout();
					screen.findViewById(R.id.waitlist_indicator_container_id).setVisibility(View.GONE);
					screen.findViewById(R.id.waitlist_separator_id).setVisibility(View.GONE);
					screen.findViewById(R.id.header_button_left_id).setVisibility(View.INVISIBLE);
					screen.headerText.setText(screen.getString(R.string.drop_success_msg));
					screen.findViewById(R.id.add_another_class_container_id).setVisibility(View.GONE);
					screen.findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
					screen.findViewById(R.id.drop_action_container_id).setVisibility(View.GONE);
					screen.findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
					screen.clearCaches();
					// Empties the shared enrollment list, which still holds the dropped class, and
					// sets EnrollmentScreen's static pendingRefresh flag.
					com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.enrollments.clear();
					EnrollmentScreen.pendingRefresh = true;
				}
				else {
					// The error text is the drop error prefix, the course display name, " : ", and
					// then the server's responseMessage.
					screen.parseDate(screen.getString(R.string.drop_error_msg) + " " + course.getDisplayName() + " : " + message);
				}
			}
		}
	}

	protected void onPreExecute() {
		dialog = DialogFactory.create(screen, screen.getString(R.string.please_wait), screen.getString(R.string.enrollment_dropping_msg) + " " + course.getDisplayName());
		dialog.show();
	}

	@Override
	protected void onPostExecute(Object status) {
		onDropResult((com.school.model.Status) status);
	}
}
