/*
 * Lets the base store version check do its own post-execute work first, then shows the activity's
 * upgrade dialog when a newer version was found.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.PlayStoreVersionCheckTask;

public class SideBarVersionCheckTask extends PlayStoreVersionCheckTask
{
    final SideBarActivity activity;

	public SideBarVersionCheckTask(SideBarActivity activity)
	{
		this.activity = activity;
	}
	
	protected void onResult(Boolean foundNewerVersion)
	{
		super.onPostExecute(foundNewerVersion);
		// The Boolean result is unboxed here, so it must not be null.
		if(foundNewerVersion) activity.showUpgradeDialog();
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		onResult((Boolean)result);
	}
}
