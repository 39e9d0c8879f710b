/*
 * Wraps the activity's push notification registration so it can be handed over as a Runnable.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class RefreshRunnable implements Runnable
{
	final SideBarActivity activity;
	
	RefreshRunnable(SideBarActivity activity)
	{
                this.activity = activity;
	}
	
	@Override
	public void run()
	{				
		activity.registerPushNotifications();
	}
}
