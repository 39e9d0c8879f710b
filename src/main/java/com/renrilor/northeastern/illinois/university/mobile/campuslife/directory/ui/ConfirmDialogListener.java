/*
 * Reacts only to the activity's logout confirmation dialog and dismisses it first. On the positive
 * button it either starts an SSO logout task or logs out locally, re-registers push notifications,
 * rebuilds the menu and reopens the default track. The activity's logoutDialog field is then set
 * to null.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.net.http.util.HttpUtil;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
        final SideBarActivity activity;

	ConfirmDialogListener(SideBarActivity activity)
	{
                this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {		
		// Only handle the logout confirmation dialog.
		if(dialog.equals(activity.logoutDialog)) 
		{
			activity.logoutDialog.dismiss();
			
			switch(button) {
				case DialogInterface.BUTTON_POSITIVE:
					// A configured SSO URL requires the SSO logout.
					if (ContentLookup.loginModule.getConfig() != null && !HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getAttribute("ssoUrl"))) {
						// A configured, non-blank ssoUrl forces the SSO path even when the pending
						// flag was false beforehand.
						AppState.ssoLogoutPending = true;
					}
					if (AppState.ssoLogoutPending)
					{
						SideBarLogoutTask logoutTask = new SideBarLogoutTask(activity, activity);
						logoutTask.execute();
						// Reset as soon as the task is started, so the next confirmed logout
						// checks the ssoUrl again.
						AppState.ssoLogoutPending = false;
					}
					else
					{
						activity.logoutUser();						
						activity.registerPushNotifications();
						
						// Rebuild the side menu ...
						activity.rebuildMenu();
						
						// Re-open default track.
						activity.reopenDefaultTrack();
					}
					break;
				default:
					break;
			}
			
			// Runs for every button, so a later click from the same dialog no longer equals the
			// stored field and is ignored.
			activity.logoutDialog = null;
		}
	}
}
