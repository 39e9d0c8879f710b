/*
 * Loads a sections map through LoadSectionsTask with the given key, prioritize and anonymous
 * flags, then hands it to onMapLoaded, which ignores it unless overridden; the screen argument is
 * not kept.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Map;

public class NotificationMapTask extends LoadSectionsTask {

	public NotificationMapTask(NotificationsScreen screen, String key, boolean prioritize,
			boolean
			anonymous) {
		super(key, prioritize, anonymous);
	}

	protected void onMapLoaded(Map map) {
		//do nothing
	}

	@Override
	protected void onPostExecute(Object result) {
		onMapLoaded((Map) result);
	}
	
}
