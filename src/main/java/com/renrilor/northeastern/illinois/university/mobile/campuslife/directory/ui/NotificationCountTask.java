/*
 * Sums unread counts for the menu entry under key: new course-list badges when the activity has
 * the courses widget, plus unread notifications when alerts are enabled. It then stores the total
 * in that entry and rebuilds the menu if the total changed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;

class NotificationCountTask extends TaskBase
{
    private String key = null;
	private SideBarActivity activity;

	NotificationCountTask(String key, SideBarActivity activity)
	{
        this.key = key;
		this.activity = activity;
	}
	
	protected Integer loadNotificationCount(Void... params) 
	{
		// Starts at zero so an absent source adds nothing. For example, 3 course badges plus 2
		// unread notifications give 5, and with neither source the result is 0.
		int sum = 0;
		
		if(activity.hasCoursesWidget())
		{
			sum = CampusLifeBadges.countNewBadgeCount(Tracker.COURSE_LIST, activity);
		}
		
		if(activity.hasNotificationsAlerts()) sum += NotificationsScreen.countUnread(activity);
		
		return sum; 
	}
		
	protected void applyNotificationCount(Integer count)
	{
		// This is the badge count for individual modules, we assign notification counts of the concerned module.
		ModuleEntry e = AppState.moduleEntries.get(key);
		if(e != null && e.getNotifCount() != count)
		{
			e.setNotifCount(count);			
			
			activity.rebuildMenu();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadNotificationCount();
	}

	@Override
	protected void onPostExecute(Object count) {
		applyNotificationCount((Integer)count);
	}
}
