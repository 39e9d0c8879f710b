/*
 * Handles a tap on a push toggle: reads the PushSettings tagged on the button, finds the stored
 * entry with the same key in AppState.pushSettings, sets its pushActive flag to the button's
 * checked state, marks it pushChanged and saves the whole table to the preference store.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.PushSettings;
import com.b.a.a.storage.PreferenceStore;

/**
 * Listener for unregistering or registering push notifications
 * for a particular service on a global scale
 *
 */
class PushToggleListener implements View.OnClickListener {

	final NotificationManagementScreen screen;
	PushToggleListener(NotificationManagementScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View view) {

		PushSettings settings =  (PushSettings) view.getTag();
		// Untagged views are ignored; a tagged view must be a ToggleButton, and its key must
		// already be in the table for current to be non-null.
		if (settings != null) {
			boolean value = ((ToggleButton) view).isChecked();
			PushSettings current = (PushSettings) AppState.pushSettings.get(settings.getKey());
			current.setPushActive(value);
			current.setPushChanged(true);
			AppState.pushSettings.put(current.getKey(), current);
			PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, 
					AppState.pushSettings);
		}
	}

}
