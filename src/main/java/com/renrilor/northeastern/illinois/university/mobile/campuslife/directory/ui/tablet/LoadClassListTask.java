/*
 * Loads the current enrollments for the tablet enrollment screen and prepares the list and detail
 * areas from the result. onPreExecute clears AppState's loaded enrollments, hides the course list,
 * and shows either inline progress or a shared static progress dialog, chosen by
 * TabletEnrollmentScreen.skipAutoLoad. handleClasses undoes that progress state, then shows and
 * reloads the list. After that it opens login, chains a LoadCourseDetailsTask for the first class,
 * or fills the empty panel. An onProgressUpdate with null values raises one error dialog that
 * reports back to the screen when dismissed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.view.View;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.List;

class LoadClassListTask extends CurrentEnrollmentsTask {

	private TabletEnrollmentScreen enrollmentScreen;
	private boolean refresh;
	private Dialog errorDialog;
	final TabletEnrollmentScreen screen;

	/**
	 * The first screen argument is stored as screen and the second as enrollmentScreen.
	 * handleClasses reads fields and calls methods on both, so each must be a live
	 * TabletEnrollmentScreen.
	 */
	public LoadClassListTask(TabletEnrollmentScreen tabletEnrollmentScreen,
			TabletEnrollmentScreen activity, String baseUrl, String authName,
			boolean isRefresh) {
		super(baseUrl, authName, isRefresh);
		this.screen = tabletEnrollmentScreen;
		this.enrollmentScreen = activity;
		this.refresh = isRefresh;
	}
	

	protected void handleClasses(List classes) {

		// A finishing activity skips all result handling, so no progress state is undone and no
		// follow-up task starts.
		if (!this.enrollmentScreen.isFinishing()) {
			
			
			// skipAutoLoad picks the same progress style that onPreExecute started, so either the
			// inline progress is hidden or the static pendingDialog is dismissed. Both static
			// fields are then reset, so the next load uses the dialog path and finds no stale
			// dialog.
			if ( TabletEnrollmentScreen.skipAutoLoad ){
				this.enrollmentScreen.showProgress( false);
			} else {
				if (TabletEnrollmentScreen.pendingDialog != null && TabletEnrollmentScreen.pendingDialog.isShowing())				
					TabletEnrollmentScreen.pendingDialog.dismiss();				
			} 
			
			TabletEnrollmentScreen.pendingDialog = null;
			TabletEnrollmentScreen.skipAutoLoad = false;

			screen.coursesList.setVisibility(View.VISIBLE);
			screen.reloadCourseData();

			this.enrollmentScreen.enrollmentAdapter.notifyDataSetChanged();

			if (TabletEnrollmentScreen.requiresAuthentication
					&& HttpUtil.isBlank(PreferenceStore.getInstance().get(
							IntentExtras.authPassword))) {
				screen.showLoginScreen();
			} else {

				// In any mode other than "S" (ignoring case), the first class becomes
				// AppState.selectedCourse and its details are fetched. The LoadCourseDetailsTask
				// constructor used here reads AppState.selectedCourse, so this assignment must
				// come first.
				if (classes != null && classes.size() > 0) {

					if (!screen.mode
							.equalsIgnoreCase("S")) {
						AppState.selectedCourse = (ClassSection) classes
								.get(0);
						new LoadCourseDetailsTask(
								screen,
								this.enrollmentScreen,
								false).execute();
					}

				} else

				{
					if (this.enrollmentScreen.emptyMessageText != null) {
						// The message ends with the current term's name when AppState.currentTerm
						// is set, and otherwise with the no-enrollment-term resource text.
						String termName = this.screen
								.getString(R.string.msg_no_enrollment_term);
						if (AppState.currentTerm != null) {
							termName = AppState.currentTerm.getName();
						}

						this.enrollmentScreen.emptyMessageText.setText(this.screen
								.getString(R.string.msg_no_enrollment_classes)
								+ " " + termName);
					}

					this.enrollmentScreen.emptyPanel.setVisibility(View.VISIBLE);

					// When both the extra course id and the extra unique key are blank, the enroll
					// actions are refreshed; if either one is present, the screen selects that
					// course instead.
					if ( HttpUtil.isBlank(this.screen.extraCourseId) && HttpUtil.isBlank(this.screen.extraUniqueKey) )
						this.enrollmentScreen.updateEnrollActions();
					else
						screen.selectCourseById(this.screen.extraCourseId, this.screen.extraUniqueKey);


				}
			}

		}

	}

	@Override
	protected void onPostExecute(Object result) {
		handleClasses((List) result);
	}

	@Override
	protected void onPreExecute() {

		AppState.loadedEnrollments.clear();

		this.enrollmentScreen.coursesList.setVisibility(View.GONE);

		if ( TabletEnrollmentScreen.skipAutoLoad )
			this.enrollmentScreen.showProgress( true );
		else
		{
			// A new dialog is built only when none exists or the existing one is hidden. Because
			// pendingDialog is static, loads that overlap share one visible dialog.
			if ( TabletEnrollmentScreen.pendingDialog == null ||  ( ! TabletEnrollmentScreen.pendingDialog.isShowing() ) )
			{
				TabletEnrollmentScreen.pendingDialog = DialogFactory.createProgressDialog( this.screen, 
						this.enrollmentScreen.getString( R.string.please_wait ),
						this.enrollmentScreen.getString( R.string.enrollment_loading_msg ));
				
				TabletEnrollmentScreen.pendingDialog.show();
			}
		}

	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (!this.enrollmentScreen.isFinishing()) {
			// Only a null values array is handled. While the error dialog is still showing it is
			// kept, so repeated null updates produce one message.
			if (values == null) {
				if (this.errorDialog == null || !this.errorDialog.isShowing()) {
					this.errorDialog = DialogFactory
							.createMessageDialog(this.enrollmentScreen,
									this.enrollmentScreen
											.getString(R.string.unable_enrollment_course_msg),
									this.enrollmentScreen
											.getString(R.string.close), null,
									null);
					this.errorDialog.setOnDismissListener(enrollmentScreen);
					this.errorDialog.show();
				}
			}
		}
	}

}
