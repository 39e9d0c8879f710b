/*
 * Handles the tutorial's continue button: when the activity has a URL it records tutorial version
 * "1.0", opens notification management as a sidebar on tablets or as a new screen on phones, then
 * finishes the tutorial activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.view.View;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;

class TutorialContinueListener implements View.OnClickListener {

	final NotificationTutorialEntryActivity activity;
	TutorialContinueListener(NotificationTutorialEntryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Without a URL the tap does nothing and the tutorial stays open.
		if (activity.hasUrl()) {
			DateFormatter.setNotificationTutorialVersion("1.0");
			if (DeviceUtils.isTablet(activity)) {
				//launch the fragment in a sidebar mode
				activity.launchSidebar(IntentExtras.notificationManagement);
				
			} else {
				Intent launchIntent = new Intent(activity, NotificationManagementScreen.class);
				launchIntent.putExtra(IntentExtras.designLayout, activity.startScreen);
				activity.startActivity(launchIntent);
				// Only the phone path sets showInitialSidebar to "false"; the tablet path leaves
				// it as it was.
				PreferenceStore.getInstance().setString("showInitialSidebar", "false");
			}
			activity.finish();
		}
	}
}
