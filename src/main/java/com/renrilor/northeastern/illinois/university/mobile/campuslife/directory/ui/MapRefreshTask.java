/*
 * Loads the default buildings through the base task, then asks the activity to register push
 * notifications. The loaded table is cast but otherwise not read here.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Map;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;

public class MapRefreshTask extends DefaultBuildingsLoadTask
{
	private SideBarActivity activity = null;
	
	public MapRefreshTask(SideBarActivity activity)
	{
		this.activity = activity;
	}
	
	protected void refreshAfterLoad(Map buildingsTable)
	{
		activity.registerPushNotifications();
	}
	
	@Override
	protected void onPostExecute(Object buildingsTable)
	{	
		refreshAfterLoad((Map)buildingsTable);
	}
}
