/*
 * Reloads the sections and, when any exist, starts a SideBarCountTask that refreshes the badges
 * after loading announcements. With no sections it refreshes the menu badges and redraws the
 * adapter right away.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Map;

class SideBarRefreshTask extends LoadSectionsTask
{
	final SideBarActivity activity;
	/**
	 * Passed to SideBarCountTask together with the order; that task reaches the activity through
	 * this task's field.
	 */
	final String sectionName;
	final boolean reverseOrder;
	
	SideBarRefreshTask(SideBarActivity activity, String authToken, boolean forceRefresh, boolean refreshNow, String whichSection, boolean reverseOrder)
	{
		super(authToken, forceRefresh, refreshNow);		
		
		this.activity = activity;
		this.sectionName = whichSection;
		this.reverseOrder = reverseOrder;
	}

	protected void handleResult(Map sectionList)
	{
		if(sectionList != null && sectionList.size() > 0)
		{						
			new SideBarCountTask(this, sectionName, reverseOrder, true).execute();
		}
		else
		{
			// Refresh the portion of the menu that we want to re-draw ...
			activity.updateMenuBadges();
			activity.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPostExecute(Object sectionList)
	{
		handleResult((Map)sectionList);
	}
}
