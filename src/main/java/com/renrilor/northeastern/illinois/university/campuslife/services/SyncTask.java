package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.NotificationActionsTask;

/**
 * One poll of PushService: stores the count of notifications not seen yet, then polls the course
 * announcements, which posts their notification and stops the service.
 */
class SyncTask extends NotificationActionsTask {

	final PushService service;

	SyncTask(PushService service, Context context) {
		this.service = service;
		this.context = context;
	}

	protected void onActionsLoaded(NotificationItem[] items) {
		PushService.saveCount(context, IntentExtras.pullCountNotifications, items != null ? items.length : 0);
		new AnnouncementTask(service, context, true).execute();
	}

	@Override
	protected void onPostExecute(Object result) {
		onActionsLoaded((NotificationItem[]) result);
	}
}
