/*
 * Reloads the current enrollments in the background for the tablet enrollment screen without
 * showing a progress dialog. It then refreshes the enrollment list and may chain a further load
 * depending on the screen's mode. onPreExecute empties AppState's loaded enrollments first.
 * handleClasses notifies the adapter and then either opens login or starts the chained task. An
 * onProgressUpdate with null values shows one error dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.List;

class RefreshClassListTask extends CurrentEnrollmentsTask {

	private boolean refresh;
	private TabletEnrollmentScreen screen;
	private Dialog progressDialog;

	public RefreshClassListTask(TabletEnrollmentScreen activity,
			String baseUrl, String authName, boolean isRefresh) {
		super(baseUrl, authName, isRefresh);
		this.screen = activity;
		this.refresh = isRefresh;
	}

	protected void handleClasses(List classes) {
		if (!screen.isFinishing()) {

			// The adapter is notified before the login check, so the list redraws even when the
			// login screen is shown.
			screen.enrollmentAdapter.notifyDataSetChanged();

			if (TabletEnrollmentScreen.requiresAuthentication
					&& HttpUtil.isBlank(PreferenceStore.getInstance().get(
							IntentExtras.authPassword)))
				screen.showLoginScreen();
			else {
				// Mode "P" reloads classes through ShoppingCartLoadTask. Mode "SC" reloads enrollments
				// only while cartRefreshPending is set, and there AppState.currentTerm must be
				// non-null. Other modes chain nothing.
				if (screen.mode.equalsIgnoreCase("P")) {
					// Both chained tasks start on TaskBase.THREAD_POOL_EXECUTOR with a single null
					// Void parameter. Each receives the screen's service URL, its term number and
					// true as the last argument.
					new ShoppingCartLoadTask(screen, screen.serviceUrl, screen.termNo, true)
							.executeOnExecutor( TaskBase.THREAD_POOL_EXECUTOR, (Void) null);

				} else if ((screen.mode
						.equalsIgnoreCase("SC"))
						&& TabletEnrollmentScreen.shoppingCartEnabled) 
					new EnrollmentLoadTask(screen, screen.serviceUrl, TabletEnrollmentScreen.getInstitution(), AppState.currentTerm
							.getAcadCareer(), screen.termNo, true)
					.executeOnExecutor( TaskBase.THREAD_POOL_EXECUTOR, (Void) null);


			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleClasses((List) result);
	}

	@Override
	protected void onPreExecute() {
		// Clearing the shared AppState.loadedEnrollments first means the collection stays empty
		// until the refreshed enrollments are loaded.
		AppState.loadedEnrollments.clear();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (!this.screen.isFinishing()) {
			// Only a null values array is handled. The dialog is rebuilt only when none is
			// showing, so repeated null updates give one message, and dismissing it calls the
			// screen's dismiss listener.
			if (values == null) {
				if (this.progressDialog == null
						|| !this.progressDialog.isShowing()) {
					this.progressDialog = DialogFactory.createMessageDialog(this.screen,
							this.screen
									.getString(R.string.unable_enrollment_course_msg),
							this.screen.getString(R.string.close), null, null);
					this.progressDialog.setOnDismissListener(screen);
					this.progressDialog.show();
				}
			}
		}
	}

}
