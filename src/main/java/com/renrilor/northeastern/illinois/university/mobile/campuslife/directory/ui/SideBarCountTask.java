/*
 * Runs the base announcements load for a section. Then, while holding AppState.lock, it refreshes
 * the menu badges, redraws the side menu adapter and saves the unread notification count as a
 * string setting.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermAnnouncementsTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;

class SideBarCountTask extends TermAnnouncementsTask
{
	final SideBarRefreshTask parent;
	
	SideBarCountTask(SideBarRefreshTask parent, String sectionName, boolean reverseOrder, boolean useCache)
	{
		super(sectionName, reverseOrder, useCache);
		
		// Set local variables.
		this.parent = parent;
	}

	@Override
	protected void onPostExecute(Object annsList)
	{
		// Holding the lock keeps the badge update, the redraw and the saved count together against
		// other code that locks the same object.
		synchronized(AppState.lock) 
		{			
			// Refresh the portion of the menu that we want to re-draw ...
			parent.activity.updateMenuBadges();
			parent.activity.adapter.notifyDataSetChanged();
			
			// Save the number of notifications.
			AppState.saveSetting(parent.activity, IntentExtras.pullCountAnnouncements, String.valueOf(NotificationsScreen.countUnreadItems(parent.activity)));
		}
	}
}
