/*
 * Counts new badges for one module key in the background. On completion it stores the count in
 * that key's module entry and rebuilds the side menu when the count changed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;

class ModuleBadgeCountTask extends TaskBase
{
    private String key = null;
	private SideBarActivity activity;

	ModuleBadgeCountTask(String key, SideBarActivity activity)
	{
        this.key = key;
		this.activity = activity;
	}
	
	protected Integer loadBadgeCount(Void... params) {		
		return CampusLifeBadges.countNewBadgeCount(key, activity); 
	}
		
	protected void applyBadgeCount(Integer count)
	{
		// This is the badge count for individual modules, we assign notification counts of the concerned module.
		ModuleEntry e = AppState.moduleEntries.get(key);
		// A missing entry or an unchanged count skips the update, so the menu is rebuilt only when
		// the stored count actually differs.
		if(e != null && e.getNotifCount() != count)
		{
			e.setNotifCount(count);			
			
			activity.rebuildMenu();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadBadgeCount();
	}

	@Override
	protected void onPostExecute(Object count) {
		applyBadgeCount((Integer)count);
	}
}
