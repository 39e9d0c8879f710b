/*
 * Turns the result of the inherited AnnouncementsTask fetch into one notification posted for
 * PushService. onPreExecute loads the saved table of alerted entry keys, and onPostExecute passes
 * the fetched FeedEntry array to showAnnouncements. That method records each entry's key, picks
 * the screen to open, and posts the notification. It then stores the count and stops the service,
 * even for a null or empty result.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.school.model.FeedEntry;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NotificationFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AnnouncementsTask;


class AnnouncementTask extends AnnouncementsTask {

    final PushService service;

    /**
     * context and authenticated are fields inherited from the superclass, so they are set here
     * before execute runs.
     */
    public AnnouncementTask(PushService service, Context context, boolean authenticated) {
        this.service = service;
        this.context = context;
        this.authenticated = authenticated;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the fetch; loadSavedTable never returns null, so keys can
        // later be added without a check.
        AppState.announcementIds = PushService.loadSavedTable(context, IntentExtras.alertedMapNotification);
    }


    protected void showAnnouncements(FeedEntry[] feeds) {

        if (feeds != null && feeds.length > 0) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent i = new Intent();

            String desire = PushService.getSavedAccount(context);

            boolean tablet = DeviceUtils.isTablet(context);
            // Tablets always open the tablet sidebar on its notifications module, and also store
            // SidebarLayout as the default layout, which a non-blank user layout still overrides
            // in getSavedAccount.
            if (tablet) {
                PushService.saveAccount(context, "SidebarLayout");
                i.setClass(context, TabletSideBarActivity.class);
                i.putExtra(IntentExtras.defaultHomeModuleByUser, Tracker.NOTIFICATIONS);
            } else if (!HttpUtil.isBlank(desire) && desire.equalsIgnoreCase("SidebarLayout")) {
                i.setClass(service, SideBarActivity.class);
                i.putExtra(IntentExtras.defaultHomeModuleByUser, Tracker.NOTIFICATIONS);
            } else
                i.setClass(service, NotificationsScreen.class);

            // NEW_TASK is required to start an activity from a service; CLEAR_TASK makes the
            // chosen screen the root of a fresh task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra(IntentExtras.bannerButtonLabel, service.getString(R.string.back));
            i.putExtra(IntentExtras.refresh, true);

            String title = service.getString(R.string.push_anouncement_title);
            String content = service.getString(R.string.push_anouncement_subtitle);

            // Blank keys are skipped; each key maps to itself, so a repeated key just overwrites
            // its entry.
            for (int j = 0; j < feeds.length; j++) {
                String uniqueKey = feeds[j].getString(IntentExtras.uniqueKey);
                if (!HttpUtil.isBlank(uniqueKey))
                    AppState.announcementIds.put(uniqueKey, uniqueKey);
            }

            PushService.saveHashtable(context, IntentExtras.alertedMapNotification, AppState.announcementIds);


            // The fixed ID makes each run replace the previous notification. One entry shows its
            // own description; three entries show "3" joined directly to the subtitle string.
            nm.notify(R.id.announcements,
                    NotificationFactory.buildNotification(service, i, R.drawable.announcements_on, title,
                            feeds.length == 1 ? feeds[0].getBestDescription() : feeds.length + content, feeds.length));
        }

        // A null result is stored as 0.
        PushService.saveCount(context, IntentExtras.pullCountAnnouncements, feeds != null ? feeds.length : 0);

        service.stopSelf();
    }

    @Override
    protected void onPostExecute(Object taskResult) {
        showAnnouncements((FeedEntry[]) taskResult);
    }

}
