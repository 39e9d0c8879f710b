/*
 * Loads the dashboard sections through LoadSectionsTask. When a non-empty map arrives, it starts
 * one refresh task for each dashboard item whose title matches the assignments, grades,
 * discussions or announcements string, each on TaskBase.THREAD_POOL_EXECUTOR. Those tasks clear
 * their AppState cache and redraw the grid adapter when done. Nothing starts if the screen is
 * finishing, or if an update is pending with no saved password and a parent screen is set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.b.a.a.storage.PreferenceStore;

import java.util.Map;
import java.util.TreeSet;

/*package*/ class DashboardLoadTask extends LoadSectionsTask {
	final DashboardScreen screen;
	public DashboardLoadTask(DashboardScreen screen, DashboardScreen parentScreen, String url, boolean cache, boolean reverse) {
		super(url, cache, reverse);
		this.screen = screen;
		this.parentScreen = parentScreen;
		this.reverse = cache;
		this.refresh = reverse;
	}

	private DashboardScreen parentScreen;
	private boolean refresh;
	protected boolean reverse;

	protected void showItems(Map result) {
		if (!screen.isFinishing()) {
			// A pending update with no stored password starts no badge refresh.
			if (screen.hasPendingUpdate && HttpUtil.isBlank(PreferenceStore
					.getInstance().getString(IntentExtras.authPassword))
					&& parentScreen != null) {
			}
			else if (result != null && result.size() > 0) {
				// Start a badge refresh for each dashboard item that shows a count.
				for (DashboardItem item : (TreeSet<DashboardItem>) DashboardScreen.dashboardItems) {
					// Titles are compared case-insensitively with localized string resources, and
					// an item matching none of them gets no task.
					if (item.title.equalsIgnoreCase(screen
							.getString(R.string.assignments))) {
						// Every task receives the screen as both screen and parent screen, the
						// shared DashboardScreen.feedUrl, this task's reverse field and true.
						new AssignmentsLoadTask(screen, screen,
								DashboardScreen.feedUrl, reverse, true)
								.executeOnExecutor(
										TaskBase.THREAD_POOL_EXECUTOR,
										(Void) null);
					}
					else if (item.title.equalsIgnoreCase(screen
							.getString(R.string.grades))) {
						new DashboardGradesLoadTask(screen, screen,
								DashboardScreen.feedUrl, reverse, true)
								.executeOnExecutor(
										TaskBase.THREAD_POOL_EXECUTOR,
										(Void) null);
					}
					else if (item.title.equalsIgnoreCase(screen
							.getString(R.string.discussions))) {

						// With AppState.discussionsV2 set, discussions refresh through
						// DashboardRefreshTask instead of DashboardDiscussionsLoadTask.
						if (AppState.discussionsV2) {
							new DashboardRefreshTask(screen, screen,
									DashboardScreen.feedUrl, reverse, true)
									.executeOnExecutor(
											TaskBase.THREAD_POOL_EXECUTOR,
											(Void) null);
						}
						else {
							new DashboardDiscussionsLoadTask(screen, screen,
									DashboardScreen.feedUrl, reverse, true)
									.executeOnExecutor(
											TaskBase.THREAD_POOL_EXECUTOR,
											(Void) null);
						}
					}
					else if (item.title.equalsIgnoreCase(screen
							.getString(R.string.announcements))) {
						new AnnouncementsLoadTask(screen, screen,
								DashboardScreen.feedUrl, reverse, true)
								.executeOnExecutor(
										TaskBase.THREAD_POOL_EXECUTOR,
										(Void) null);
					}
				}
			}
		}
	}

	/**
	 * The result must be a Map or null, and null starts no refreshes.
	 */
	@Override
	protected void onPostExecute(Object result) {
		showItems((Map) result);
	}

}
