/*
 * Handles incoming push messages and turns each one into at most one system notification. Each
 * message is checked against stored user preferences, the cached app configuration and whether an
 * auth password is stored. onHandleIntent reads the alert, action, course id and unique id from
 * the message extras. When the action key matches a course category and that category's gates
 * pass, it calls that category's show method; otherwise it falls back to a generic notification
 * gated by the notifications module's private flag. Every show method builds an activity intent
 * whose target depends on device type and saved layout, wraps it in a one-shot immutable
 * PendingIntent and posts it under a time-derived id. The parsed configuration sits in a static
 * field shared by all instances.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.app.module.CoursesModule;
import com.school.app.module.HomeModule;
import com.b.a.recurrence.XmlParser;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * This {@code IntentService} handles incoming GCM messages and posts
 * notifications for them. When the service is finished, it calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()}.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Holds the system notification manager; each show method reassigns it before use, so no value
	 * carries meaning between calls.
	 */
	private NotificationManager notificationManager;
	/**
	 * Last configuration successfully parsed by loadConfig, shared by every instance in the
	 * process; it is null until the first parse and keeps its previous value when the stored
	 * config text is blank or cannot be encoded.
	 */
	private static ConfigNode cachedConfig;
	/**
	 * Action keys are compared case-insensitively with the message's "action" extra and are used
	 * by position: getActionLabel maps every index, while onHandleIntent uses indices 1, 2, 9, 4
	 * and 5 to choose the announcement, assignment, grade and discussion paths, so reordering
	 * changes both labels and routing.
	 */
	static String actionKeys[] = { "n", "an", "as", "bu", "di", "dr", "em",
			"en", "fi", "g", "h", "re" };

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Both values come from the same multi-process preference file, so layouts written by other
	 * processes are seen; the result is null when neither key is stored.
	 */
	private static String getSavedLayout(Context context) {
		SharedPreferences designLayoutPref = context.getSharedPreferences(
				IntentExtras.pushServicePref,
				Context.MODE_MULTI_PROCESS);
		String layout = designLayoutPref.getString(
				IntentExtras.designLayout, null);
		String layoutByUser = designLayoutPref.getString(
				IntentExtras.designLayoutUser, null);
		// A non-blank layout chosen by the user overrides the one stored by saveLayout.
		if (!HttpUtil.isBlank(layoutByUser)) {
			layout = layoutByUser;
		}
		return layout;
	}

	/**
	 * Checks the keys in array order and returns the first matching localized label; a key not in
	 * the array yields an empty string, so the notification body then starts with " : ".
	 */
	private String getActionLabel(String action) {
		String actionLabel = "";
		if (action.equalsIgnoreCase(actionKeys[0])) { // n
			actionLabel = getString(R.string.noti_n_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[1])) { // an
			actionLabel = getString(R.string.noti_an_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[2])) { // as
			actionLabel = getString(R.string.noti_as_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[3])) { // bu
			actionLabel = getString(R.string.noti_bu_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[4])) { // di
			actionLabel = getString(R.string.noti_di_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[5])) { // dr
			actionLabel = getString(R.string.noti_dr_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[6])) { // em
			actionLabel = getString(R.string.noti_em_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[7])) { // en
			actionLabel = getString(R.string.noti_en_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[8])) { // fi
			actionLabel = getString(R.string.noti_fi_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[9])) { // g
			actionLabel = getString(R.string.noti_g_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[10])) { // h
			actionLabel = getString(R.string.noti_h_action_label);
		} else if (action.equalsIgnoreCase(actionKeys[11])) { // re
			actionLabel = getString(R.string.noti_re_action_label);
		}
		return actionLabel;
	}

	/**
	 * Writes only the non-user layout key, so a stored user layout still wins in getSavedLayout;
	 * commit writes synchronously, so a later read in this service sees the new value.
	 */
	public static void saveLayout(Context context, String layout) {
		SharedPreferences designLayoutPref = context.getSharedPreferences(
				IntentExtras.pushServicePref,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edt = designLayoutPref.edit();
		edt.putString(IntentExtras.designLayout, layout);
		edt.commit();
	}

	/**
	 * Generic path, used when no category path applies. Unlike the category paths, it passes the
	 * received action id through unchanged as the push action extra, and it adds a back-button
	 * label.
	 */
	private void showNotification(String msg, String courseId, String actionId,
			String uniqueId) {

		try {

			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent();
			// Read before the tablet branch can overwrite it; on tablets the value read here is
			// not used.
			String savedLayout = getSavedLayout(this);
			// Tablets always open the tablet sidebar and persist "SidebarLayout"; phones open the
			// sidebar only when the saved layout equals "SidebarLayout" ignoring case, and
			// otherwise open the notifications screen directly.
			if (DeviceUtils.isTablet(this)) {
				saveLayout(this, "SidebarLayout");
				intent.setClass(this, TabletSideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else if (!HttpUtil.isBlank(savedLayout)
					&& savedLayout.equalsIgnoreCase("SidebarLayout")) {
				intent.setClass(this, SideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else {
				intent.setClass(this, NotificationsScreen.class);
			}

			// NEW_TASK lets an activity be started from the service context, and CLEAR_TASK makes
			// the target the root of a fresh task; the two flags are distinct bits, so adding them
			// gives the same value as OR-ing them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_CLEAR_TASK);

			intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
			intent.putExtra(IntentExtras.refresh, true);
			intent.putExtra(IntentExtras.pushActionId, actionId);
			intent.putExtra(IntentExtras.pushNotificationUniqueKey, uniqueId);

			// The course extra is added only when non-blank, so the receiving screen sees it as
			// absent rather than empty.
			if (!HttpUtil.isBlank(courseId)) {
				intent.putExtra(IntentExtras.pushCourseId, courseId);
			}

			String title = getString(R.string.notifications);
			String action = getActionLabel(actionId);
			// Keeps the low 32 bits of the millisecond clock. For example, a reading of
			// 1700000000123 becomes -807049093. The same key serves as the PendingIntent request
			// code and the notification id, so each message gets its own pending intent and its
			// own notification rather than replacing the previous one.
			int key = (int) System.currentTimeMillis();
			intent.putExtra(IntentExtras.pushNotificationKey, key);
			// ONE_SHOT lets the pending intent fire only once, and IMMUTABLE stops the extras put
			// above from being altered by whoever fires it.
			PendingIntent pIntent = PendingIntent.getActivity(this, key,
					intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			// The collapsed and expanded bodies are both "label : message", and the notifications
			// title appears as sub text and as the summary.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									action + " : " + msg).setSummaryText(title))
					.setContentText(action + " : " + msg).setSubText(title);

			notificationBuilder.setContentIntent(pIntent);
			Notification notification = notificationBuilder.build();
			// The default notification sound is set on the built object's public field, after
			// build, so the builder does not need it.
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Posting under a fresh id each time leaves earlier notifications in the shade.
			notificationManager.notify(key, notification);

		} catch (Exception e) {
			// Any failure while building or posting is only printed, so that message produces no
			// notification.
			e.printStackTrace();
		}
	}

	/**
	 * Gate for the generic path. It returns false only when the notifications module's "private"
	 * value is exactly "true" (case-sensitive, so "TRUE" counts as not private) and no auth
	 * password is stored. The app content is initialized first when the module is not yet loaded.
	 * Any exception leaves the initial true, so the notification is still allowed.
	 */
	private boolean isNotificationAccessible() {
		boolean isAllow = true;
		try {
			if (ContentLookup.notificationsModule == null) {
				ContentLookup.initializeApp(this);
			}

			String isPrivate = ContentLookup.notificationsModule.getConfig()
					.getValue("private");
			if (isPrivate.equals("true") && !hasPushToken(this)) {
				isAllow = false;
			} else {
				isAllow = true;
			}
			Log.e("GcmIntentService ", " isNotificationAccessible : isPrivate = " + isPrivate
					+ " isAllow = " + isAllow);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAllow;
	}

	/**
	 * Parse the string as a boolean. If {@code value} is blank, return
	 * {@code defaultValue}.
	 */
	private boolean parseBooleanOrDefault(String value, boolean defaultValue) {
		// Example: "TRUE" gives true, "yes" gives false, and a null or blank value gives
		// defaultValue.
		return !HttpUtil.isBlank(value) ? "true".equalsIgnoreCase(value) : defaultValue;
	}

	/**
	 * Check both the module key, and the type, in case the key is null.
	 */
	private boolean isModuleEnabled(ConfigNode[] moduleList, String moduleKey,
			String moduleType) {
		// A null list or key means disabled. The first pass looks for an exact moduleKey match.
		// The second pass runs only when that fails and a type is given, and accepts an entry
		// whose type matches only if the requested key is blank or the entry has no moduleKey.
		// Example: looking for key "x" and type "t", an entry without a moduleKey of type "t"
		// gives true, but an entry with key "y" of type "t" does not.
		if (moduleList == null || moduleKey == null) {
			return false;
		}

		boolean found = false;
		for (int i = 0; i < moduleList.length; i++) {
			if (moduleKey.equals(moduleList[i].getValue("moduleKey"))) {
				found = true;
				break;
			}
		}

		if (!found && moduleType != null) {
			for (int i = 0; i < moduleList.length; i++) {
				String key = moduleList[i].getValue("moduleKey");
				if ((HttpUtil.isBlank(moduleKey) || key == null)
						&& moduleType.equals(moduleList[i].getValue("type"))) {
					return true;
				}
			}
		}

		return found;
	}

	/**
	 * Same target selection as the generic path, but the push action extra is always fixed to the
	 * assignment id rather than the received action, and no back-button label is added; the
	 * visible label still comes from the received action.
	 */
	private void showAssignmentNotification(String alertMsg, String courseId,
			String uniqueId, String actionId) {

		try {

			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent();
			String savedLayout = getSavedLayout(this);

			if (DeviceUtils.isTablet(this)) {
				saveLayout(this, "SidebarLayout");
				intent.setClass(this, TabletSideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else if (!HttpUtil.isBlank(savedLayout)
					&& savedLayout.equalsIgnoreCase("SidebarLayout")) {
				intent.setClass(this, SideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else {
				intent.setClass(this, NotificationsScreen.class);
			}

			// Fixed regardless of which key triggered this path.
			String actionIdAssignment = IntentExtras.notificationActionIds[2];
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(IntentExtras.refresh, true);
			if (!HttpUtil.isBlank(courseId)) {
				intent.putExtra(IntentExtras.pushCourseId, courseId);
			}
			intent.putExtra(IntentExtras.pushNotificationUniqueKey, uniqueId);
			intent.putExtra(IntentExtras.pushActionId, actionIdAssignment);

			String title = getString(R.string.notifications);
			String action = getActionLabel(actionId);
			int key = (int) System.currentTimeMillis();
			intent.putExtra(IntentExtras.pushNotificationKey, key);
			PendingIntent pIntent = PendingIntent.getActivity(this, key,
					intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									action + " : " + alertMsg).setSummaryText(title))
					.setContentText(action + " : " + alertMsg).setSubText(title);

			notificationBuilder.setContentIntent(pIntent);

			Notification notification = notificationBuilder.build();
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notificationManager.notify(key, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the config loads, its home module config has a moduleList, the courses module
	 * is found in it by key or by type, and an auth password is stored; any exception yields
	 * false.
	 */
	private boolean isCourseModuleEnabled() {

		boolean isEnabled = false;
		try {

			ConfigNode config = loadConfig();
			ConfigNode modules = null;
			if (config != null) {
				HomeModule homeModule = new HomeModule(config);
				if (homeModule != null) {
					modules = homeModule.getModuleConfig();
				}
			}
			if (modules != null) {

				ConfigNode[] moduleList = modules.getChildren("moduleList");

				if (moduleList != null) {
					isEnabled = isModuleEnabled(moduleList,
							CoursesModule.moduleName, CoursesModule.rootVcName);
				} else {
					isEnabled = false;
				}
			} else {
				isEnabled = false;
			}

			// The auth password is required even when the module is present.
			isEnabled = isEnabled && hasPushToken(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	/**
	 * Any stored user status suppresses notifications, whatever its value. Otherwise they are
	 * shown when no push status is stored or it equals "true" ignoring case. Example: no user
	 * status and status "false" gives false, and neither value stored gives true.
	 */
	private static boolean isNotificationsEnabled(Context context) {

		boolean isEnabled = false;
		SharedPreferences notificationPreference = context
				.getSharedPreferences(
						IntentExtras.pushServicePref,
						Context.MODE_MULTI_PROCESS);

		String pushStatus = notificationPreference.getString(
				IntentExtras.pushStatus, null);
		String pushStatusUser = notificationPreference.getString(
				IntentExtras.pushUserStatus, null);

		if (pushStatusUser != null) {

			// Do not show
			isEnabled = false;

		} else if (pushStatus == null || pushStatus.equalsIgnoreCase("true")) {

			// Show
			isEnabled = true;
		}
		return isEnabled;
	}

	/**
	 * Reached for both keys at indices 4 and 5; the push action extra is always fixed to the
	 * discussion id, while the label keeps the received key.
	 */
	private void showDiscussionNotification(String alertMsg, String courseId,
			String uniqueId, String actionId) {

		try {

			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent();
			String savedLayout = getSavedLayout(this);
			if (DeviceUtils.isTablet(this)) {
				saveLayout(this, "SidebarLayout");
				intent.setClass(this, TabletSideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else if (!HttpUtil.isBlank(savedLayout)
					&& savedLayout.equalsIgnoreCase("SidebarLayout")) {
				intent.setClass(this, SideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else {
				intent.setClass(this, NotificationsScreen.class);
			}

			String actionIdDiscussion = IntentExtras.notificationActionIds[4];
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(IntentExtras.refresh, true);
			if (!HttpUtil.isBlank(courseId)) {
				intent.putExtra(IntentExtras.pushCourseId, courseId);
			}
			intent.putExtra(IntentExtras.pushNotificationUniqueKey, uniqueId);
			intent.putExtra(IntentExtras.pushActionId, actionIdDiscussion);

			String title = getString(R.string.notifications);
			String action = getActionLabel(actionId);
			int key = (int) System.currentTimeMillis();
			intent.putExtra(IntentExtras.pushNotificationKey, key);
			PendingIntent pIntent = PendingIntent.getActivity(this, key,
					intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									action + " : " + alertMsg).setSummaryText(title))
					.setContentText(action + " : " + alertMsg).setSubText(title);

			notificationBuilder.setContentIntent(pIntent);

			Notification notification = notificationBuilder.build();
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notificationManager.notify(key, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "assignmentsvisible" from the courses module config, where a missing or blank value
	 * counts as false. If the whole config is null, visibility stays true, so only the auth
	 * password decides; in onHandleIntent the preceding isCourseModuleEnabled call already
	 * requires a loaded config.
	 */
	private boolean isAssignmentsEnabled() {
		try {

			boolean isEnabled = true;
			boolean isGradesVisible = true;

			ConfigNode config = loadConfig();

			if (config != null) {
				CoursesModule coursesModule = new CoursesModule(config);
				ConfigNode modules = coursesModule.getModuleConfig();
				if (modules != null) {
					String assignmentsVisible = modules.getValue("assignmentsvisible");
					isGradesVisible = parseBooleanOrDefault(assignmentsVisible,
							false);
				}
			}
			// Any exception skips this line and returns false.
			isEnabled = hasPushToken(this) && isGradesVisible;

			return isEnabled;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks whether the push service has a stored auth password.
	 */
	private boolean hasPushToken(Context context) {
		// All course gates and the private-module gate rely on this: a null or blank stored auth
		// password counts as absent.
		return !HttpUtil.isBlank(PushService.readPreference(context,
				IntentExtras.authPassword));
	}

	/**
	 * Same as the assignment path, but the push action extra is fixed to the announcement id.
	 */
	private void showAnnouncementNotification(String alertMsg, String courseId,
			String uniqueId, String actionId) {
		try {
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent();
			String savedLayout = getSavedLayout(this);
			if (DeviceUtils.isTablet(this)) {
				saveLayout(this, "SidebarLayout");
				intent.setClass(this, TabletSideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else if (!HttpUtil.isBlank(savedLayout)
					&& savedLayout.equalsIgnoreCase("SidebarLayout")) {
				intent.setClass(this, SideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else {
				intent.setClass(this, NotificationsScreen.class);
			}

			String actionIdAnnouncement = IntentExtras.notificationActionIds[1];
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(IntentExtras.refresh, true);
			if (!HttpUtil.isBlank(courseId)) {
				intent.putExtra(IntentExtras.pushCourseId, courseId);
			}
			intent.putExtra(IntentExtras.pushNotificationUniqueKey, uniqueId);
			intent.putExtra(IntentExtras.pushActionId, actionIdAnnouncement);

			String title = getString(R.string.notifications);
			String action = getActionLabel(actionId);
			int key = (int) System.currentTimeMillis();
			intent.putExtra(IntentExtras.pushNotificationKey, key);
			PendingIntent pIntent = PendingIntent.getActivity(this, key,
					intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									action + " : " + alertMsg).setSummaryText(title))
					.setContentText(action + " : " + alertMsg).setSubText(title);

			notificationBuilder.setContentIntent(pIntent);

			Notification notification = notificationBuilder.build();
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notificationManager.notify(key, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as isAssignmentsEnabled, using "announcementsvisible": a missing value counts
	 * as false, and a null config leaves only the auth password check.
	 */
	private boolean isAnnouncementsEnabled() {
		try {
			boolean isEnabled = true;
			boolean isAnnouncementVisible = true;

			ConfigNode config = loadConfig();

			if (config != null) {
				CoursesModule coursesModule = new CoursesModule(config);
				ConfigNode modules = coursesModule.getModuleConfig();

				if (modules != null) {
					String announcementVisible = modules
							.getValue("announcementsvisible");
					isAnnouncementVisible = parseBooleanOrDefault(announcementVisible,
							false);
				}
			}
			isEnabled = hasPushToken(this) && isAnnouncementVisible;
			return isEnabled;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Like the generic path, adds the back-button label; the push action extra is fixed to the
	 * grade id.
	 */
	private void showGradeNotification(String alertMsg, String courseId,
			String uniqueId, String actionId) {

		try {
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent();
			String savedLayout = getSavedLayout(this);
			if (DeviceUtils.isTablet(this)) {
				saveLayout(this, "SidebarLayout");
				intent.setClass(this, TabletSideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else if (!HttpUtil.isBlank(savedLayout)
					&& savedLayout.equalsIgnoreCase("SidebarLayout")) {
				intent.setClass(this, SideBarActivity.class);
				intent.putExtra(IntentExtras.defaultHomeModuleByUser,
						Tracker.NOTIFICATIONS);
			} else {
				intent.setClass(this, NotificationsScreen.class);
			}

			String actionIdGrade = IntentExtras.notificationActionIds[3];
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_CLEAR_TASK);

			intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
			if (!HttpUtil.isBlank(courseId)) {
				intent.putExtra(IntentExtras.pushCourseId, courseId);
			}

			intent.putExtra(IntentExtras.refresh, true);
			intent.putExtra(IntentExtras.pushNotificationUniqueKey, uniqueId);
			intent.putExtra(IntentExtras.pushActionId, actionIdGrade);

			String title = getString(R.string.notifications);
			String action = getActionLabel(actionId);
			int key = (int) System.currentTimeMillis();
			intent.putExtra(IntentExtras.pushNotificationKey, key);
			PendingIntent pIntent = PendingIntent.getActivity(this, key,
					intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									action + " : " + alertMsg).setSummaryText(title))
					.setContentText(action + " : " + alertMsg).setSubText(title);

			notificationBuilder.setContentIntent(pIntent);

			Notification notification = notificationBuilder.build();
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notificationManager.notify(key, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as isAssignmentsEnabled, using "discussionsvisible".
	 */
	private boolean isDiscussionsEnabled() {
		try {

			boolean isEnabled = true;
			boolean isDiscussionVisible = true;

			ConfigNode config = loadConfig();

			if (config != null) {
				CoursesModule coursesModule = new CoursesModule(config);
				ConfigNode modules = coursesModule.getModuleConfig();
				if (modules != null) {
					String discussionVisible = modules
							.getValue("discussionsvisible");
					isDiscussionVisible = parseBooleanOrDefault(discussionVisible,
							false);
				}
			}
			isEnabled = hasPushToken(this) && isDiscussionVisible;
			return isEnabled;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Combines three checks: the courses module being present in the home module list (the same
	 * test as isCourseModuleEnabled), the "gradesvisible" flag, and a stored auth password. Unlike
	 * the other visibility checks, a null config here forces visibility to false.
	 */
	private boolean isGradesEnabled() {

		try {
			boolean isEnabled = false;
			boolean isGradesVisible = true;
			ConfigNode config = loadConfig();

			if (config != null) {
				HomeModule homeModule = new HomeModule(config);
				if (homeModule != null) {

					ConfigNode modules = homeModule.getModuleConfig();
					if (modules != null) {
						ConfigNode[] moduleList = modules
								.getChildren("moduleList");
						if (moduleList != null) {
							isEnabled = isModuleEnabled(moduleList,
									CoursesModule.moduleName,
									CoursesModule.rootVcName);
						} else {
							isEnabled = false;
						}
					} else {
						isEnabled = false;
					}
				}
			} else {
				isEnabled = false;
			}

			if (config != null) {
				CoursesModule coursesModule = new CoursesModule(config);
				ConfigNode modules = coursesModule.getModuleConfig();
				if (modules != null) {
					String gradesVisible = modules.getValue("gradesvisible");
					isGradesVisible = parseBooleanOrDefault(
							gradesVisible, false);
				}
			} else {
				isGradesVisible = false;
			}

			isEnabled = isEnabled && hasPushToken(this) && isGradesVisible;
			return isEnabled;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Parses the cached config; keeps the last parsed result.
	 */
	private ConfigNode loadConfig() {

		// Reads the raw config text on every call and reparses it whenever it is non-blank, so the
		// static cache is only returned as is when the text is blank or encoding fails.
		String cachedData = PreferenceStore.getInstance().read(
				IntentExtras.configPref);

		if (!HttpUtil.isBlank(cachedData)) {

			ByteArrayInputStream is = null;
			try {
				is = new ByteArrayInputStream(cachedData.getBytes(Constants.ENCODING));
				cachedConfig = new XmlParser().parseXml(is);

			} catch (UnsupportedEncodingException e) {
				Logger.error("Config fetch : " + e.getMessage());
			} finally {
				// The stream is null when getBytes threw, so closing must tolerate null.
				HttpUtil.closeQuietly(is);
			}
		}

		return cachedConfig;
	}



	/**
	 * IntentService runs this on its worker thread, one intent at a time. A message must have
	 * non-empty extras and notifications enabled, be a regular GCM message and carry a non-blank
	 * alert. The first matching branch wins. If a category key matches but its gates fail, the
	 * message falls to the generic path. Example: action "g" with grades hidden is posted by
	 * showNotification if the generic gate allows it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// Only the regular message type proceeds; any other type returned here is ignored.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty() && isNotificationsEnabled(this)) { // has
																		// effect
																		// of
																		// unparcelling
																		// Bundle

				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {

					String alertMsg = extras.getString("alert");
					String actionId = extras.getString("action");
					String courseId = extras.getString("courseId");
					String uniqueId = extras.getString("uniqueId");

					Log.e("GcmIntentService :", " onHandleIntent alert = " + alertMsg
							+ " action = " + actionId + " courseId = " + courseId + " uniqueId = " + uniqueId);

					// A blank alert means nothing is posted, whatever the action.
					if (!HttpUtil.isBlank(alertMsg)) {

						if (!HttpUtil.isBlank(actionId)
								&& actionId.equalsIgnoreCase(actionKeys[1])
								&& isCourseModuleEnabled()
								&& isAnnouncementsEnabled()) {
							// navigate to Notifications -> Announcements

							showAnnouncementNotification(alertMsg, courseId,
									uniqueId, actionId);

						} else if (!HttpUtil.isBlank(actionId)
								&& actionId.equalsIgnoreCase(actionKeys[2])
								&& isCourseModuleEnabled()
								&& isAssignmentsEnabled()) {
							// navigate to Notifications -> Assignments

							showAssignmentNotification(alertMsg, courseId,
									uniqueId, actionId);

						} else if (!HttpUtil.isBlank(actionId)
								&& actionId.equalsIgnoreCase(actionKeys[9])
								&& isCourseModuleEnabled() && isGradesEnabled()) {
							// navigate to Notifications -> Grades

							showGradeNotification(alertMsg, courseId, uniqueId,
									actionId);

						} else if (!HttpUtil.isBlank(actionId)
								&& (actionId.equalsIgnoreCase(actionKeys[4]) || actionId
										.equalsIgnoreCase(actionKeys[5]))
								&& isCourseModuleEnabled()
								&& isDiscussionsEnabled()) {
							// navigate to Notifications -> Discussions

							showDiscussionNotification(alertMsg, courseId,
									uniqueId, actionId);

						} else {

							// Also handles blank actions and keys outside the category branches,
							// including "n" and "re".
							if (isNotificationAccessible()) {
								// Post notification of received message.
								showNotification(alertMsg, courseId, actionId,
										uniqueId);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Exceptions, including a null extras bundle, are printed and the message is dropped;
			// the finally block still runs.
			e.printStackTrace();
		} finally {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
