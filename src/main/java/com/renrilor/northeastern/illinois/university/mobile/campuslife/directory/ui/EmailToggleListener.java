package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.PushSettings;
import com.b.a.a.storage.PreferenceStore;

/**
 * Listener for unregistering or registering email/pushes
 * for a particular notification service
 *
 */
class EmailToggleListener implements View.OnClickListener {

	final NotificationManagementScreen screen;
	EmailToggleListener(NotificationManagementScreen screen) {
		this.screen = screen;
	}
	
	/**
	 * Same flow as the push toggle, but this sets active and changed (the local switch) instead of
	 * pushActive and pushChanged. The stored entry must exist for the tag's key.
	 */
	@Override
	public void onClick(View view) {
		
		PushSettings settings =  (PushSettings) view.getTag();
		if (settings != null) {
			boolean value = ((ToggleButton) view).isChecked();
			PushSettings current = (PushSettings) AppState.pushSettings.get(settings.getKey());
			current.setActive(value);
			current.setChanged(true);
			AppState.pushSettings.put(current.getKey(), current);
			PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, 
					AppState.pushSettings);
		}
	}

}
