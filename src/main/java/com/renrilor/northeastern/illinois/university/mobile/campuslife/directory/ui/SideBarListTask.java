/*
 * After the alerts list loads, updates the sidebar badges and then refreshes the home feed, either
 * immediately or delayed, depending on the modules present.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AlertsTask;

import java.util.List;

class SideBarListTask extends AlertsTask {
	final SideBarActivity activity;
	
	public SideBarListTask(SideBarActivity activity, String purl, String sid,
			boolean forceLoad, Context context) {
		// The alerts task gets purl and forceLoad, with false and 0 for its remaining arguments.
		super(purl, forceLoad, false, 0);
		this.activity = activity;
		// Stored in the inherited field that onListLoaded uses for preferences and the refresh
		// calls.
		this.context = context;
	}
		
	protected void onListLoaded(List items) {
		// Badges and the stored count change only when the list has at least one item.
		if(items != null && items.size() != 0){
			// The current unread count is stored as a string under pullCountNotifications.
			AppState.savePreference(
					context,
					IntentExtras.pullCountNotifications,
					String.valueOf(NotificationsScreen.countUnread(context)));
			activity.updateMenuBadges();
			activity.adapter.notifyDataSetChanged();
		}
		
		// context must be a SideBarActivity or the cast throws. Without the course module, the
		// refresh is skipped when push sources are configured.
		if(activity.hasCourseModule())
			((SideBarActivity)context).refreshHomeFeed();
		else
		{
			if(!DateFormatter.hasPushSources())
				((SideBarActivity)context).refreshHomeFeedDelayed();
		}
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onListLoaded((List)result);
	}
}
