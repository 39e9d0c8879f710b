/*
 * Alerts task for the home screen. When the alert list arrives, it refreshes the header icons and,
 * if any alerts came back, stores the unread notification count as a preference. It then refreshes
 * either the dashboard or the home data. The constructor sets the task's context to the home
 * screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AlertsTask;

import java.util.List;

public class HomeLoadTask extends AlertsTask {

    private HomeScreen screen = null;

    public HomeLoadTask(HomeScreen screen, String url, boolean isConfig) {
        super(url, isConfig, false, 0);
        this.screen = screen;
        this.context = this.screen;
    }

    protected void onDataLoaded(List alerts) {

        // Returns early if the screen is gone or finishing, so no UI is touched after the activity
        // ends.
        if (screen == null || screen.getApplicationContext() == null || screen.isFinishing()) return;

        if (alerts != null && alerts.size() != 0) {
            //show alerts icon in header
            screen.updateHeaderIcons();
            // The count is saved as a string preference, e.g. "3" when three notifications are
            // unread.
            AppState.setPreference(screen, IntentExtras.pullCountNotifications, String.valueOf(NotificationsScreen.countUnread(screen)));
        }


        screen.updateHeaderIcons();
        // A dashboard refresh takes priority when courses are available; otherwise home data is
        // refreshed only when there are no push sources.
        if (screen.isCoursesAvailable()) {
            screen.refreshDashboard();
        } else {
            if (!DateFormatter.hasPushSources()) screen.refreshHomeData();
        }

    }

    @Override
    protected void onPostExecute(Object o) {
        onDataLoaded((List) o);
    }
}
