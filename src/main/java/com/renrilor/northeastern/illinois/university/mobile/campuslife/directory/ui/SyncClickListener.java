/*
 * Logs out with a false flag when the view is tapped, printing any exception so that it does not
 * escape the click handler.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class SyncClickListener implements View.OnClickListener {
        final SideBarActivity activity;

	SyncClickListener(SideBarActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try 
		{
			activity.logout(false);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
}
