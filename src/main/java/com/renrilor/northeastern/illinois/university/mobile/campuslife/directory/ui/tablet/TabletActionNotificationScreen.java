package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ResultCallback;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.NotificationActionFragment;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.NotificationDetailFragment;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.platform.core.model.AnalyticsSettings;
import com.school.app.module.HomeModule;
import com.net.http.util.HttpUtil;

/**
 * Tablet screen pairing the notification action list with a detail pane; it finishes on the header
 * back button and reloads on the header refresh view.
 */
public class TabletActionNotificationScreen extends FragmentActivity implements View.OnClickListener, ResultCallback {

  private boolean launchedFromNotification = false;
  private String title;
  private String uniqueId;
  private String threadId;
  private String actionId;
  private boolean announcementsVisible = false;
  private String url;
  private boolean privateFlag = false;

  private String buildAnalyticsPayload(NotificationItem ni, boolean directOpen) {
    String data = null;
    try {
      String readTime = AppState.getStoredValue(this, ni.getUniqueId());
      String payloadDate = HttpUtil.isEmpty(readTime) ? "" : "/Date(" + readTime + ")/";
      // The string opens with a closing quote and comma and stops inside the ReadTime value, so it
      // is spliced into surrounding quoted text, not sent as standalone JSON. With read time
      // 1700000000000 it ends "ReadTime":"/Date(1700000000000)/. On any exception null is
      // returned.
      data = "\",\"UniqueId\":\"" + ni.getUniqueId() + "\",\"Action\":\"" + ni.getAction() + "\",\"DirectOpen\":\""+ directOpen + "\",\"ReadTime\":\"" + payloadDate;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * quickly restore the session if needed
   */
  private void restoreSession() {
    // Runs only when the layout module is gone; it rebuilds state from the stored config, and only
    // if that config has a home module node. Failures are printed and ignored.
    if (ContentLookup.homeModule == null) {
      ConfigNode config = LoadConfigTask.parseConfig(AppState.getPreference(IntentExtras.configPref));
      if (config != null) {
        try {
          if (config.getNode(HomeModule.moduleName) != null) {
            LoadConfigTask.applyConfig(config);
            if (ContentLookup.infoModule.getConfig() != null) {
              String organization = ContentLookup.infoModule.getConfig().getValue("organization");

              // update appstate
              AppState.putCachedValue(IntentExtras.infoOrganization, organization);
              AnalyticsSettings.getInstance().setOrganization(organization);
            }
            // Theme colors are set up only after the config has been applied.
            ThemeColors.initialize(this); // setup theme colors
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onResultSelected(NotificationItem ni, Integer resultIndex) {
    if (ni != null) {
      AppState.selectedNotificationIndex = resultIndex;
      if (!HttpUtil.isEmpty(ni.getUniqueId())) {
        // mark the notification as read
        AppState.notificationReadChanged = true;
      }
      NotificationDetailFragment detail = (NotificationDetailFragment) getSupportFragmentManager()
          .findFragmentById(R.id.notifications_detail);
      if (detail != null) {
        detail.refreshDetail();
      }

      // message center analytics
      Tracker.getInstance().track(Tracker.MESSAGE_CENTER, buildAnalyticsPayload(ni, false));
    }
  }

  @Override
  public void search(String query) {
    NotificationItem ni = null;

    // attempt to find the index now
    NotificationItem[] items = AppState.notifications.toArray(new NotificationItem[] {});
    // Iterates a snapshot array; the first case-insensitive unique id match wins and sets the
    // selected index.
    for (int i = 0; i < items.length; i++) {
      ni = items[i];

      // check if the unique id matches this item
      String uniqueId = ni.getUniqueId();
      if (!HttpUtil.isEmpty(uniqueId) && uniqueId.equalsIgnoreCase(query)) {
        AppState.selectedNotificationIndex = i;
        break;
      }
      // Reset each pass so ni is non-null after the loop only on a match.
      ni = null;
    }

    if (ni != null) {
      String uniqueId = ni.getUniqueId();
      if (!HttpUtil.isEmpty(uniqueId)) {
        // mark this notification as read (NOTE: using the unique id for msg
        // number here)
        AppState.storeTimestampedValue(this, uniqueId, uniqueId);
        AppState.notificationReadChanged = true;
      }

      NotificationDetailFragment detail = (NotificationDetailFragment) getSupportFragmentManager()
          .findFragmentById(R.id.notifications_detail);
      if (detail != null) {
        detail.refreshDetail();
      }

      // message center analytics
      Tracker.getInstance().track(Tracker.MESSAGE_CENTER, buildAnalyticsPayload(ni, true));
    }

    // clear out the actionId
    actionId = null;
  }

  public void refreshNotifications() {
    // Empty the notification list
    AppState.notifications.clear();
    // -1 means nothing selected; set before refreshDetail so the pane shows no item.
    AppState.selectedNotificationIndex = -1;

    // refresh the detail pane by telling it to clear the current item
    NotificationDetailFragment detailFrag = (NotificationDetailFragment) getSupportFragmentManager()
        .findFragmentById(R.id.notifications_detail);
    if (detailFrag != null) {
      detailFrag.refreshDetail();
    }

    // call notification action fragment to load notifications
    NotificationActionFragment notifActionFrag = (NotificationActionFragment) getSupportFragmentManager()
        .findFragmentById(R.id.notification_action_fragment_id);
    if (notifActionFrag != null) {
      notifActionFrag.reload(true, actionId);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.header_button_left_id:
      finish();
      break;

    case R.id.header_refresh_view_id:
      refreshNotifications();
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView; Android rejects window features requested after content is
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.screen_action_notifications);

    // get the title of this page
    title = getIntent().getStringExtra(IntentExtras.bannerTitle);
    title = title != null ? title : getString(R.string.notifications);
    actionId = null;
    threadId = null;
    uniqueId = null;

    // check if we are navigating to a thread here
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      extras.getBoolean(IntentExtras.refresh, false);

      // extract the id to load the detail page with, if it exists
      uniqueId = extras.getString(IntentExtras.pushCourseId);
      threadId = extras.getString(IntentExtras.pushActionId);
      actionId = extras.getString(IntentExtras.pushNotificationUniqueKey);

      // get the last opened notification push id, then clear the notification
      int id = extras.getInt(IntentExtras.pushNotificationKey, 0);
      // 0 is the default for a missing key, so only a real push id is cancelled.
      if (id != 0) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
      }
    }

    // Handle notification
    int currentFlags = getIntent().getFlags();
    // Exact equality: the launch counts as from a notification only when the flags are NEW_TASK
    // plus CLEAR_TASK and nothing else.
    if (currentFlags == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {

      launchedFromNotification = true;

      // quick call to restore session
      restoreSession();
    }

    // if we need to search for a single notification, set up required variables
    // as soon as we can
    if (!HttpUtil.isEmpty(uniqueId)) {

      // quick restore session
      if (AppState.coursesConfig == null) {
        // The session is loaded only when course settings are missing.
        NotificationsScreen.loadSession();
      }

      // check if this user&course has private settings
      if (AppState.coursesConfig != null) {
        String privateFlagStr = AppState.coursesConfig.getValue("private");
        if (!HttpUtil.isEmpty(privateFlagStr)) {
          // Only the exact lowercase "true" sets the flag; a missing or empty value keeps the
          // false default.
          privateFlag = "true".equals(privateFlagStr);
        }
      }

      // check if we have announcements that are visible here
      ConfigNode discussionNode = ContentLookup.coursesModule.getConfig();
      url = discussionNode.getValue("url");
      announcementsVisible = parseBoolean(discussionNode.getValue("announcementsvisible"), false);
    }

    // get the action that caused this screen to load
    getIntent().getStringExtra(IntentExtras.pushActionId);

    // set general content header
    setHeader(title, this);
    setHeaderButtons(false, true, false);
  }

  @Override
  public void onResume() {
    super.onResume();

    // check if anything has changed from the actionnotification fragement,
    // then update the list of items
    if (AppState.refreshPending) {
      // Cleared before reloading so each change triggers one reload.
      AppState.refreshPending = false;

      NotificationActionFragment notifActionFrag = (NotificationActionFragment) getSupportFragmentManager()
          .findFragmentById(R.id.notification_action_fragment_id);
      if (notifActionFrag != null && notifActionFrag.isAdded()) {
        // clear the notifications
        AppState.notifications.clear();
        // Reloads with a null action id, unlike onStart which passes the current one.
        notifActionFrag.reload(true, null);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // check if we are getting a list view refresh
    boolean refreshList = getIntent().getBooleanExtra(IntentExtras.refresh, false);

    // Load notifications
    NotificationActionFragment notifActionFrag = (NotificationActionFragment) getSupportFragmentManager()
        .findFragmentById(R.id.notification_action_fragment_id);
    if (notifActionFrag != null && notifActionFrag.isAdded()) {

      // The extra stays on the intent, so every onStart of this instance clears the list again.
      if (refreshList) {
        // Empty the notification list
        AppState.notifications.clear();
        AppState.selectedNotificationIndex = -1;
      }

      // Called with or without a refresh; without one the existing list is kept.
      notifActionFrag.reload(refreshList, actionId);
    }

    // start the notification task when there is no unique id
    if (HttpUtil.isEmpty(uniqueId)) {
      // Runs only when no unique id was given; url and privateFlag are set only in the onCreate
      // branch taken when a unique id is present.
      new TabletActionNotificationTask(this, url, privateFlag, false).execute();
    }
  }
}
