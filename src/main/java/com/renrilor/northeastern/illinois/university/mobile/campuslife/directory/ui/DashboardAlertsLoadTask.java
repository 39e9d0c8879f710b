package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.AlertsTask;

import java.util.List;

/**
 * Loads alerts for the dashboard. The loading state is on while it runs, and the notifications
 * adapter is refreshed afterwards.
 */
class DashboardAlertsLoadTask extends AlertsTask {

	private DashboardScreen screen;

	private boolean showProgress = false;

	public DashboardAlertsLoadTask(DashboardScreen dashboardScreen, String url,
			boolean useCache, boolean secured) {
		super(url, useCache, secured, 0);
		screen = dashboardScreen;
		this.context = screen;
		showProgress = secured;

	}

	// Executed on the UI thread before the background thread is started.
	@Override
	protected void onPreExecute() {
		screen.setLoadingState(true);
	}

	@Override
	protected void onProgressUpdate(Object... args) {
	}

	// The return value is passed to the next step of the process.
	protected void onItemsLoaded(List alerts) {
		// Nothing is touched once the screen is finishing. A null list only clears the loading
		// state.
		if (!screen.isFinishing()) {
			screen.setLoadingState(false);

			if (alerts != null && screen != null
					&& screen.notificationsAdapter != null) {
				this.screen.notificationsAdapter.notifyDataSetChanged();

			}

		}
	}

	// Executed on the UI thread after the background thread completes.
	@Override
	protected void onPostExecute(Object object) {
		// The result must be a List or null, or this cast throws.
		onItemsLoaded((List) object);
	}
}
