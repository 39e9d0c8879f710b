/*
 * Shows one notification from the shared AppState list in a detail pane and turns its action code
 * into navigation to a course, enrollment, bursar or web screen. refreshDetail reads
 * AppState.selectedNotificationIndex and an array copy of AppState.notificationItems, clears the
 * pane, then fills the date, message and HTML body. It also decides whether the action button, the
 * link button or the whole footer shows, based on the push token, module presence and visibility,
 * course lookup and link validity. Clicks on the action button send the five course codes to
 * openCourseScreen and other codes to handleAction; the link button opens the link through
 * openUrl. onActivityCreated must bind the views before refreshDetail runs, because refreshDetail
 * dereferences them without null checks.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BursalScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletEnrollmentScreen;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushService;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.app.module.CoursesModule;
import com.school.app.module.EnrollmentModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.regex.Matcher;

public class NotificationDetailFragment extends Fragment implements View.OnClickListener {

	private TextView messageView;

	private TextView dateView;

	private TextView headerTitleView;

	private TextView actionTextView;

	/**
	 * Array copy of AppState.notificationItems, replaced in onActivityCreated, refreshDetail and
	 * onResume; onClick indexes it with selectedIndex.
	 */
	private NotificationItem[] notifications;

	private LinearLayout actionContainer;

	private LinearLayout linkContainer;

	private TextView linkTextView;

	/**
	 * Set only by refreshDetail from AppState.selectedNotificationIndex; onClick reuses it to pick
	 * the item the buttons act on.
	 */
	private int selectedIndex = 0;

	/**
	 * isSidebarLayout compares the configured designLayout against this value, ignoring case.
	 */
	public final String layoutName = "SidebarLayout";

	/**
	 * Read once, when the class loads, not per notification. A notification with no date and no
	 * parsable StartDate shows the time of its refresh instead.
	 */
	private static long currentTime = HttpUtil.currentTime();

	/**
	 * Finds the course for supplied course server id.
	 * 
	 * @param courseServerId
	 * @return CourseInfo - instance of CourseInfo if found, otherwise null is
	 *         returned.
	 */
	private CourseInfo findCourse(String courseServerId) {
		CourseInfo result = null;

		try {
			// The loaded courses of every term are searched. An empty id or no match yields null.
			// Matching ignores case, skips courses with an empty server id, and the first match
			// wins.
			if (!HttpUtil.isEmpty(courseServerId)) {
				ArrayList<CourseInfo> courses = new ArrayList<CourseInfo>();
				for (TreeSet<CourseInfo> termCourses : AppState.coursesByTerm.values())
					courses.addAll(termCourses);
				CourseInfo[] courseListArray = courses.toArray(new CourseInfo[0]);

				for (int i = 0; i < courseListArray.length; i++) {
					String cId = courseListArray[i].getServerId();
					if (!HttpUtil.isEmpty(cId)
							&& cId.equalsIgnoreCase(courseServerId)) {
						result = courseListArray[i];
						break;
					}
				}
			}
		} catch (Exception e) {
			// The only assignment to result is followed by break, so an exception always arrives
			// before a match and the method returns null.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns action label for supplied action
	 * 
	 * @param action
	 * @return String - action label or empty string that is used to describe the
	 *         notification action.
	 */
	private String getActionLabel(String action) {
		
		// Unknown codes, including any not listed below, leave the empty string, so the action
		// button shows no text.
		String result = "";
		
		// action must be non-null here, since equalsIgnoreCase is called on it directly.
		if (action.equalsIgnoreCase("n")) {
			result = getString(R.string.noti_detail_n_action_label);
		} else if (action.equalsIgnoreCase("an")) {
			result = getString(R.string.noti_detail_an_action_label);
		} else if (action.equalsIgnoreCase("as")) {
			result = getString(R.string.noti_detail_as_action_label);
		} else if (action.equalsIgnoreCase("bu")) {
			result = getString(R.string.noti_detail_bu_action_label);
		} else if (action.equalsIgnoreCase("di")) {
			result = getString(R.string.noti_detail_di_action_label);
		} else if (action.equalsIgnoreCase("dr")) {
			result = getString(R.string.noti_detail_dr_action_label);
		} else if (action.equalsIgnoreCase("em")) {
			result = getString(R.string.noti_detail_em_action_label);
		} else if (action.equalsIgnoreCase("en")) {
			result = getString(R.string.noti_detail_en_action_label);
		} else if (action.equalsIgnoreCase("fi")) {
			result = getString(R.string.noti_detail_fi_action_label);
		} else if (action.equalsIgnoreCase("g")) {
			result = getString(R.string.noti_detail_g_action_label);
		} else if (action.equalsIgnoreCase("h")) {
			result = getString(R.string.noti_detail_h_action_label);
		} else if (action.equalsIgnoreCase("re")) {
			result = getString(R.string.noti_detail_re_action_label);
		}
		
		return result;
	}

	/**
	 * Opens the course detail screen based on the supplied parameters.
	 * 
	 * @param title
	 * @param serverId
	 * @param action
	 */
	private void openCourseScreen(String title, String serverId, String action) {
		try {
			// Nothing happens when no loaded course has this server id; the click is silently
			// ignored.
			CourseInfo ci = findCourse(serverId);
			if (ci != null) {

				// Stored before either branch because the phone branch reads the id back from
				// AppState.currentCourse, and the opened screens can read the shared course.
				AppState.currentCourse = ci;

				if (DeviceUtils.isTablet(getActivity())) {

					// On tablets the intent is handed to the sidebar activity, which must be
					// non-null, and the hosting activity is finished so the course list replaces
					// this pane; the server id is passed instead of the local id.
					Intent intent = new Intent(getActivity(),
							TabletCoursesScreen.class);
					intent.putExtra("track", Tracker.COURSE_LIST);
					intent.putExtra("routeViaSideBar", true);

					if (!HttpUtil.isEmpty(action)) {
						intent.putExtra(
								IntentExtras.EXTRA_NOTIFICATION_ACTION,
								action);
					}

					if (!HttpUtil.isEmpty(serverId)) {
						intent.putExtra(
								IntentExtras.EXTRA_COURSE_SERVER_ID,
								serverId);
					}

					intent.putExtra(
							IntentExtras.EXTRA_FROM_NOTIFICATION,
							true);

					AppState.sideBarActivity.openTrackIntent(intent);

					getActivity().finish();

					Tracker.getInstance().track(Tracker.COURSE_LIST);
				} else {

					Intent intent = new Intent(getActivity(),
							CoursesDetailScreen.class);
					intent.putExtra(
							IntentExtras.EXTRA_ID,
							AppState.currentCourse.getId());
					intent.putExtra(
							IntentExtras.EXTRA_TITLE,
							title);

					if (!HttpUtil.isEmpty(action)) {
						intent.putExtra(
								IntentExtras.EXTRA_NOTIFICATION_ACTION,
								action);
					}

					intent.putExtra(
							IntentExtras.EXTRA_FROM_NOTIFICATION,
							true);

					// CLEAR_TOP with SINGLE_TOP reuses a CoursesDetailScreen already on the back
					// stack instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

					startActivity(intent);

					Tracker.getInstance().track("Notification Courses Detail");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty stored device token is taken as a completed push registration; every branch of
	 * canPerformAction requires it.
	 */
	private boolean hasPushToken(Context pContext) {
		boolean result = false;
		String token = PushService.readPreference(pContext,
				IntentExtras.DEVICE_TOKEN);
		result = !HttpUtil.isEmpty(token);

		return result;
	}

	private boolean isCourseAction(NotificationItem ni) {
		boolean result = false;

		// These five codes are the ones onClick routes to openCourseScreen; getAction must be
		// non-null.
		result = (ni.getAction().equalsIgnoreCase("an") || ni.getAction().equalsIgnoreCase("as")
				|| ni.getAction().equalsIgnoreCase("g")
				|| ni.getAction().equalsIgnoreCase("di") || ni.getAction().equalsIgnoreCase("dr"));

		return result;
	}

	/**
	 * An empty value takes pDefault; otherwise only "true" in any case counts, so "TRUE" gives
	 * true and "yes" or "1" give false.
	 */
	private static boolean parseBoolean(String in, boolean pDefault) {
		boolean result = false;
		if (!HttpUtil.isEmpty(in)) {
			result = "true".equalsIgnoreCase(in);
		} else {
			result = pDefault;
		}

		return result;
	}

	/**
	 * Handles any action associated with the supplied ni
	 * 
	 * @param ni
	 */
	private void handleAction(NotificationItem ni) {
		// Three branches: enrollment when its module is present and visible, the bursar or
		// do-nothing branch, and the web module branch for "fi", "h" and "en".
		try {

			ModuleEntry me = null;

			String action = ni.getAction();
			if (!HttpUtil.isEmpty(action)) {

				// "en" only takes this branch when the enrollment module is both present and
				// visible; otherwise it falls through to the web module 108 lookup below.
				if (ni.getAction().equalsIgnoreCase("en")
						&& ContentLookup.hasModule(EnrollmentModule.moduleName,
								EnrollmentModule.rootVcName)
						&& ModuleEntry.isVisible(EnrollmentModule.moduleName)) {

					if (DeviceUtils.isTablet(getActivity())) {

						Intent intent = new Intent(getActivity(),
								TabletEnrollmentScreen.class);
						intent.putExtra("track", "Course Registration");
						intent.putExtra("routeViaSideBar", true);

						if (!HttpUtil.isEmpty(ni.getCourseServerId())) {
							intent.putExtra(
									IntentExtras.EXTRA_COURSE_SERVER_ID,
									ni.getCourseServerId());
						}

						if (!HttpUtil.isEmpty(ni.getUniqueId())) {
							intent.putExtra(
									IntentExtras.EXTRA_UNIQUE_ID,
									ni.getUniqueId());
						}

						intent.putExtra(
								IntentExtras.EXTRA_FROM_NOTIFICATION,
								true);

						AppState.sideBarActivity.openTrackIntent(intent);

						getActivity().finish();

					} else {

						Intent intent = new Intent(getActivity(),
								EnrollmentScreen.class);

						if (!HttpUtil.isEmpty(ni.getCourseServerId())) {
							intent.putExtra(
									IntentExtras.EXTRA_COURSE_SERVER_ID,
									ni.getCourseServerId());
						}

						if (!HttpUtil.isEmpty(ni.getUniqueId())) {
							intent.putExtra(
									IntentExtras.EXTRA_UNIQUE_ID,
									ni.getUniqueId());
						}

						intent.putExtra(
								IntentExtras.EXTRA_FROM_NOTIFICATION,
								true);

						startActivity(intent);

					}

					Tracker.getInstance().track("Course Registration");

				} else if ((!ni.getAction().equalsIgnoreCase("fi")
						&& !ni.getAction().equalsIgnoreCase("h") && !ni.getAction()
						.equalsIgnoreCase("en"))
						|| ContentLookup.webItems.isEmpty()) {

					if (ni.getAction().equalsIgnoreCase("bu")) {

						// The bursar entry is found by its icon drawable id, not by name; the
						// first entry with that icon wins.
						Enumeration e = AppState.moduleEntries
								.elements();

						while (e.hasMoreElements()) {
							ModuleEntry moduleItem = (ModuleEntry) e
									.nextElement();
							if (moduleItem.getDrawableId() == R.drawable.icon_bursar) {

								me = moduleItem;
								break;
							}
						}

						if (me != null && me.isVisible()) {

							Intent intent = new Intent(getActivity(),
									BursalScreen.class);
							intent.putExtra(
									IntentExtras.EXTRA_MODULE_DATA,
									me.getData());
							intent.putExtra(
									IntentExtras.EXTRA_ID,
									me.getKey());
							intent.putExtra("track", me.getModuleName());

							String url = me.getUrl();

							// The unique id is appended as a query parameter, choosing the
							// separator by whether a query exists: "pay" becomes
							// "pay?uniqueId=42", while "pay?a=1" becomes "pay?a=1&uniqueId=42". An
							// empty module URL sends no URL extra at all.
							if (!HttpUtil.isEmpty(url)) {
								if (url.contains("?")) {
									url += "&";
								} else {
									url += "?";
								}

								url += "uniqueId=" + ni.getUniqueId();
								intent.putExtra(
										IntentExtras.EXTRA_URL,
										url);
							}

							// Exact, case-sensitive match, so "True" gives false here, unlike
							// parseBoolean.
							intent.putExtra(
									IntentExtras.EXTRA_FLAG_ENABLED,
									"true"
											.equals(me.getPrivate()));

							intent.putExtra(
									IntentExtras.EXTRA_FROM_NOTIFICATION,
									true);

							// In the sidebar layout the intent goes through the sidebar activity
							// when one exists and this activity is finished; without one, or in
							// other layouts, the screen is started on top.
							if (isSidebarLayout()) {
								if (AppState.sideBarActivity != null) {
									intent.putExtra("routeViaSideBar", true);
									AppState.sideBarActivity.openTrackIntent(intent);
									getActivity().finish();
								} else {
									startActivity(intent);
								}

							} else {
								startActivity(intent);
							}

							Tracker.getInstance().track(me.getModuleName());
							return;
						}

					}

				} else {
					// Each of the three codes maps to the icon of a fixed web module (106, 107 or
					// 108); the module entry is then found by that icon just as for the bursar.
					int id = 0;

					if (ni.getAction().equalsIgnoreCase("fi")) {
						id = R.drawable.icon_web106;
					} else if (ni.getAction().equalsIgnoreCase("h")) {
						id = R.drawable.icon_web107;
					} else if (ni.getAction().equalsIgnoreCase("en")) {
						id = R.drawable.icon_web108;
					}

					if (id > 0) {
						Enumeration e = AppState.moduleEntries
								.elements();

						while (e.hasMoreElements()) {
							ModuleEntry moduleItem = (ModuleEntry) e
									.nextElement();
							if (moduleItem.getDrawableId() == id) {

								me = moduleItem;
								break;
							}
						}

						if (me != null && me.isVisible()) {
							Intent intent = new Intent(
									getActivity(),
									WebScreen.class);
							intent.putExtra(
									IntentExtras.EXTRA_MODULE_DATA,
									me.getData());
							intent.putExtra(
									IntentExtras.EXTRA_ID,
									me.getKey());
							intent.putExtra("track", me.getModuleName());

							String url = me.getUrl();

							if (!HttpUtil.isEmpty(url)) {
								if (url.contains("?")) {
									url += "&";
								} else {
									url += "?";
								}

								url += "uniqueId=" + ni.getUniqueId();
								intent.putExtra(
										IntentExtras.EXTRA_URL,
										url);
							}

							intent.putExtra(
									IntentExtras.EXTRA_FLAG_ENABLED,
									"true"
											.equals(me.getPrivate()));

							intent.putExtra(
									IntentExtras.EXTRA_FROM_NOTIFICATION,
									true);

							if (isSidebarLayout()) {
								if (AppState.sideBarActivity != null) {
									intent.putExtra("routeViaSideBar", true);
									AppState.sideBarActivity.openTrackIntent(intent);
									getActivity().finish();
								} else {
									startActivity(intent);
								}

							} else {
								startActivity(intent);
							}

							Tracker.getInstance().track(me.getModuleName());
						}
					}
				}

			}

		} catch (Exception e) {
			// Any failure during routing is printed and swallowed, so a click that throws simply
			// does nothing visible.
			e.printStackTrace();
		}
	}

	private void openUrl(String url) {
		String tRequestUrl = url;

		// Proper URL formatting
		int protocolPos = tRequestUrl.indexOf("://");

		if (protocolPos > 0) {
			String protocol = tRequestUrl.substring(0, protocolPos);
			tRequestUrl = tRequestUrl.replaceFirst(protocol,
					protocol.toLowerCase());
		} else {
			tRequestUrl = "http://" + tRequestUrl;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tRequestUrl));
		startActivity(intent);
	}

	/**
	 * True only when the courses module config exists, the courses module is visible and present,
	 * and the "discussionsvisible" config value is "true"; a missing value gives false.
	 * ContentLookup.coursesModule must be non-null.
	 */
	public static boolean isDiscussionsVisible() {
		boolean result = false;
		ConfigNode root = ContentLookup.coursesModule.getConfig();
		if (root != null) {

			boolean coursesVisible = ModuleEntry
					.isVisible(CoursesModule.moduleName);
			boolean coursesSecured = ContentLookup.hasModule(
					CoursesModule.moduleName,
					CoursesModule.rootVcName);
			if (coursesVisible && coursesSecured) {

				String discussionsVisible = root.getValue("discussionsvisible");
				result = parseBoolean(discussionsVisible, false);
			}
		}

		return result;
	}

	/**
	 * Returns whether the notification action can be performed on the device
	 * 
	 * @param action
	 *            - String notification action
	 * @return boolean - true if the action can be performed on the device,
	 *         otherwise false.
	 */
	private boolean canPerformAction(String action) {
		// Every code requires a push token; codes not listed, such as "n", "em" and "re", always
		// give false.
		boolean result = false;

		if (action.equalsIgnoreCase("an")) {

			if (hasPushToken(getActivity()) && isAnnouncementsVisible()) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("as")) {

			if (hasPushToken(getActivity()) && isAssignmentsVisible()) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("bu")) {

			if (hasPushToken(getActivity())
					&& ContentLookup.hasModule(
							"BursarModule", "BursarRootVC")
					&& ModuleEntry.isVisible("BursarModule")) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("di")) {

			// Both discussion codes depend on the same discussionsvisible config flag.
			if (hasPushToken(getActivity()) && isDiscussionsVisible()) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("dr")) {

			if (hasPushToken(getActivity()) && isDiscussionsVisible()) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("fi")) {

			if (hasPushToken(getActivity())
					&& ContentLookup
							.hasModule("WebModule106", "WebModule106")
					&& ModuleEntry.isVisible("WebModule106")) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("g")) {

			if (hasPushToken(getActivity()) && isGradesVisible()) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("h")) {

			if (hasPushToken(getActivity())
					&& ContentLookup
							.hasModule("WebModule107", "WebModule107")
					&& ModuleEntry.isVisible("WebModule107")) {
				result = true;
			}

		} else if (action.equalsIgnoreCase("en")) {

			if (hasPushToken(getActivity())
					&& ContentLookup.hasModule(
							EnrollmentModule.moduleName, EnrollmentModule.rootVcName)
					&& ModuleEntry.isVisible(EnrollmentModule.moduleName)) {
				result = true;
			}

			// When enrollment is unavailable, "en" can still be performed through web module 108,
			// matching the fallback in handleAction.
			if (!result) {
				if (hasPushToken(getActivity())
						&& ContentLookup.hasModule(
								"WebModule108", "WebModule108")
						&& ModuleEntry.isVisible("WebModule108")) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Same checks as isDiscussionsVisible, keyed on the "gradesvisible" config value.
	 */
	public static boolean isGradesVisible() {
		boolean result = false;
		ConfigNode root = ContentLookup.coursesModule.getConfig();
		if (root != null) {

			boolean coursesVisible = ModuleEntry
					.isVisible(CoursesModule.moduleName);
			boolean coursesSecured = ContentLookup.hasModule(
					CoursesModule.moduleName,
					CoursesModule.rootVcName);
			if (coursesVisible && coursesSecured) {

				String gradesVisible = root.getValue("gradesvisible");
				result = parseBoolean(gradesVisible, false);
			}
		}

		return result;
	}

	/**
	 * Same checks as isDiscussionsVisible, keyed on the "assignmentsvisible" config value.
	 */
	public static boolean isAssignmentsVisible() {
		boolean result = false;
		ConfigNode root = ContentLookup.coursesModule.getConfig();
		if (root != null) {

			boolean coursesVisible = ModuleEntry
					.isVisible(CoursesModule.moduleName);
			boolean coursesSecured = ContentLookup.hasModule(
					CoursesModule.moduleName,
					CoursesModule.rootVcName);
			if (coursesVisible && coursesSecured) {

				String assignmentsVisible = root.getValue("assignmentsvisible");
				result = parseBoolean(assignmentsVisible, false);
			}
		}

		return result;
	}

	/**
	 * Same checks as isDiscussionsVisible, keyed on the "announcementsvisible" config value.
	 */
	public static boolean isAnnouncementsVisible() {
		boolean result = false;
		ConfigNode root = ContentLookup.coursesModule.getConfig();
		if (root != null) {

			boolean coursesVisible = ModuleEntry
					.isVisible(CoursesModule.moduleName);
			boolean coursesSecured = ContentLookup.hasModule(
					CoursesModule.moduleName,
					CoursesModule.rootVcName);
			if (coursesVisible && coursesSecured) {

				String announcementsVisible = root.getValue("announcementsvisible");
				result = parseBoolean(announcementsVisible, false);
			}

		}

		return result;
	}

	/**
	 * Wipes out all views of content
	 */
	private void resetViews() {
		// Clears the text and hides the footer and main panel; refreshDetail shows them again only
		// for an in-range selection, so a bad index leaves an empty pane. getView must already be
		// non-null.
		if (dateView != null) {
			dateView.setText("");
		}

		if (actionTextView != null) {
			actionTextView.setText("");
		}

		if (messageView != null) {
			messageView.setText("");
		}

		View view = getView().findViewById(
				R.id.notification_detail_footer_id);
		view.setVisibility(View.GONE);

		getView().findViewById(
				R.id.mainScrollLinearPanel).setVisibility(View.GONE);

	}

	/**
	 * Displays UI that allows the user to view the notification detail
	 */
	public void refreshDetail() {

		// The index is read before the array copy, and both come from AppState, so the caller must
		// update the selected index before calling.
		selectedIndex = AppState.selectedNotificationIndex;
		notifications = AppState.notificationItems
				.toArray(new NotificationItem[0]);

		resetViews();

		// Empty lists, a negative index or an index past the end skip all filling and leave the
		// pane as resetViews left it.
		if (notifications.length > 0 && selectedIndex > -1
				&& notifications.length > selectedIndex) {
			NotificationItem nItem = notifications[selectedIndex];

			getView().findViewById(R.id.mainScrollLinearPanel).setVisibility(
					View.VISIBLE);

			CourseInfo ci = findCourse(nItem.getCourseServerId());

			// Shown first and then possibly hidden by the checks below, so every path ends with a
			// definite state.
			actionContainer.setVisibility(View.VISIBLE);

			getView().findViewById(R.id.notification_detail_footer_id)
					.setVisibility(View.VISIBLE);

			// Parsed as (not "n" and not "em") or has a link, so "n" and "em" keep the footer only
			// when a link is present.
			if (!nItem.getAction().equalsIgnoreCase("n")
					&& !nItem.getAction().equalsIgnoreCase("em")
					|| !HttpUtil.isEmpty(nItem.getLink())) {
				boolean isCourseAction = isCourseAction(nItem);
				boolean displayCourseAction = true;
				// For course codes the action button also needs a matching loaded course, a token
				// from PreferenceStore, and the courses module present and visible; any failure
				// hides only the action, not the link.
				if (isCourseAction) {
					if (ci == null) {
						displayCourseAction = false;
					} else {
						String deviceToken = PreferenceStore.getInstance().get(IntentExtras.DEVICE_TOKEN);
						if (HttpUtil.isEmpty(deviceToken)) {
							displayCourseAction = false;
						} else {

							boolean coursesSecured = ContentLookup.hasModule(
									CoursesModule.moduleName,
									CoursesModule.rootVcName);
							if (!coursesSecured) {
								displayCourseAction = false;
							} else {

								boolean coursesEnabled = ModuleEntry
										.isVisible("CoursesModule");

								if (!coursesEnabled) {
									displayCourseAction = false;
								}
							}
						}
					}
				}

				// Hidden by default; shown only when the link fully matches the platform web URL
				// pattern.
				linkContainer.setVisibility(View.GONE);

				boolean isValidUrl = false;

				if (!HttpUtil.isEmpty(nItem.getLink())) {
					Matcher matcher = Patterns.WEB_URL
							.matcher(nItem.getLink());
					isValidUrl = matcher.matches();

					if (isValidUrl) {
						linkContainer.setVisibility(View.VISIBLE);
					}
				}

				// set Appropriate text on action button
				actionTextView.setText(getActionLabel(nItem.getAction()));

				// Footer rules: no performable action and no valid link hides the footer; a valid
				// link with an unusable action hides just the action button; an unusable action
				// without a link hides the footer. For example, "g" with a valid link but no push
				// token shows only the link button.
				if (!canPerformAction(nItem.getAction()) && !isValidUrl) {
					View view = getView().findViewById(
							R.id.notification_detail_footer_id);
					view.setVisibility(View.GONE);
				} else {
					if (!canPerformAction(nItem.getAction()) || !displayCourseAction) {

						if (isValidUrl) {
							actionContainer.setVisibility(View.GONE);
						} else {
							View view = getView().findViewById(
									R.id.notification_detail_footer_id);
							view.setVisibility(View.GONE);
						}
					}
				}

			} else {
				View view = getView().findViewById(
						R.id.notification_detail_footer_id);
				view.setVisibility(View.GONE);
			}

			// The unique id is stored with a timestamp through AppState each time the item is
			// shown.
			String uniqueKey = nItem.getUniqueId();

			if (!HttpUtil.isEmpty(uniqueKey)) {
				AppState.storeTimestampedValue(getActivity(),
						uniqueKey, uniqueKey);
			}

			String label = nItem.getMessage();
			String bodyText = nItem.getBody();
			long messageDate = nItem.getUpdatedDate();
			// Zero means no date: try the item date, then the StartDate property, then the
			// current time.
			if (messageDate == 0) {
				messageDate = Logger.parseDate(nItem
						.getProperty("StartDate"));
			}

			if (messageDate == 0) {
				messageDate = HttpUtil.currentTime();
			}

			// Absolute date in 12-hour form with AM/PM marker and time zone; the relative form is
			// computed against the device clock.
			String date = EventListTask.formatDate(
					"MMM dd, yyyy hh:mm aa zz", messageDate);
			String relativeDate = EventListTask.formatRelativeTime(getActivity(), messageDate, System.currentTimeMillis());

			// textView and dateView are both looked up by notification_detail_date_id; dateView is
			// written last.
			TextView textView = (TextView) getView().findViewById(
					R.id.notification_detail_date_id);
			textView.setText(relativeDate);
			dateView.setText(date);
			messageView.setText(label);

			if (!HttpUtil.isEmpty(bodyText)) {
				View view = getView().findViewById(
						R.id.notification_container_id);
				view.setVisibility(View.VISIBLE);

				try {
					// Single-argument decode turns "%3Cb%3E" into "<b>" and "+" into a space; a
					// malformed escape throws and is ignored, keeping the raw body.
					bodyText = URLDecoder.decode(bodyText);
				} catch (Exception e) {

				}

				// Wrapped in a black font tag so the body text renders black whatever the page
				// default is.
				bodyText = "<font color=\"#000000\">" + bodyText + "</font>";

				WebView webView = (WebView) getView().findViewById(
						R.id.notification_container_id);

				webView.removeAllViews();
				webView.getSettings().setJavaScriptEnabled(false);
				
				// No base URL, so relative links or images in the body have nothing to resolve
				// against.
				webView.loadDataWithBaseURL(null, bodyText, "text/html",
						"UTF-8", null);
			} else {
				View view = getView().findViewById(
						R.id.notification_container_id);
				view.setVisibility(View.GONE);
			}

			// Scrolls back to the top so a newly selected item does not open at the previous
			// item's scroll offset.
			ScrollView lv = (ScrollView) getView().findViewById(R.id.mainScrollPanel);
			lv.smoothScrollTo(0, 0);

		}

		if (DeviceUtils.isTablet(getActivity())) {
			headerTitleView.setText(getString(R.string.notifications));
		} else {
			headerTitleView.setText(getString(R.string.detail));
		}

	}

	public void onShareClicked() {

	}

	/**
	 * Tablets always count as the sidebar layout; on phones a stored DESIGN_LAYOUT preference
	 * overrides the home module config, and the result is true only for a case-insensitive match
	 * with layoutName.
	 */
	protected boolean isSidebarLayout() {
		boolean result = true;
		String designLayout = null;

		if (ContentLookup.homeModule != null
				&& ContentLookup.homeModule.getConfig() != null) {
			designLayout = ContentLookup.homeModule.getConfig().getValue(
					"designLayout");
		}

		if (!DeviceUtils.isTablet(getActivity())) {

			String designLayoutValue = AppState.readPreference(getActivity(),
					IntentExtras.DESIGN_LAYOUT);

			if (!HttpUtil.isEmpty(designLayoutValue)) {
				designLayout = designLayoutValue;
			}

			result = designLayout != null
					&& designLayout
							.equalsIgnoreCase(this.layoutName);
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are found through the activity rather than the fragment root, so these ids must be
		// unique within the activity layout.
		messageView = (TextView) getActivity().findViewById(
				R.id.notification_detail_view_id);

		dateView = (TextView) getActivity().findViewById(
				R.id.notification_detail_date_id);

		headerTitleView = (TextView) getActivity().findViewById(
				R.id.header_title_id);

		actionContainer = (LinearLayout) getActivity().findViewById(
				R.id.notification_action_container_id);

		actionContainer.setOnClickListener(this);

		actionTextView = (TextView) getActivity().findViewById(
				R.id.text_notification_action_id);

		actionTextView.setTextColor(ThemeColors
				.getTextBannerColor(getActivity()));

		// setup link

		linkContainer = (LinearLayout) getActivity().findViewById(
				R.id.notification_link_container_id);

		linkContainer.setOnClickListener(this);

		linkTextView = (TextView) getActivity().findViewById(
				R.id.text_notification_link_id);

		linkTextView.setTextColor(ThemeColors
				.getTextBannerColor(getActivity()));

		// Taken here and taken again at the start of refreshDetail.
		notifications = AppState.notificationItems
				.toArray(new NotificationItem[0]);

		refreshDetail();
	}

	@Override
	public void onClick(View v) {

		// Share clicks go to onShareClicked, which does nothing; item stays null unless the guard
		// below finds an in-range index.
		NotificationItem item = null;
		switch (v.getId()) {
		case R.id.importantno_detail_share_image_id:
			onShareClicked();
			break;
		case R.id.notification_action_container_id:

			// Guards against an empty or shorter array, for example after onResume takes a smaller
			// copy of the list.
			if (notifications.length > 0
					&& notifications.length > selectedIndex) {
				item = notifications[selectedIndex];

				if (item != null) {

					if (isCourseAction(item)) {
						openCourseScreen(item.getDisplayTitle(),
								item.getCourseServerId(), item.getAction());
					} else {
						handleAction(item);
					}
				}
			}
			break;
		case R.id.notification_link_container_id:
			if (notifications.length > 0
					&& notifications.length > selectedIndex) {
				item = notifications[selectedIndex];

				if (item != null) {

					// The link button is only made visible for a link matching the web URL
					// pattern, so openUrl normally receives a usable URL.
					openUrl(item.getLink());
				}
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout attributes are not applied and
		// the fragment manager attaches the view itself.
		View view = inflater.inflate(R.layout.fragment_notification_detail,
				null);
		// Setting even a null listener makes the root clickable, so taps on empty areas are
		// consumed here instead of reaching views underneath.
		view.setOnClickListener(null);

		return view;
	}

	@Override
	public void onDetach() {
		// On API 19 and below, reflection clears the support Fragment's private child manager
		// field so a reattached fragment does not keep the old one; a lookup or access failure is
		// only printed.
		super.onDetach();
		// Clears the child fragment manager reference on older API levels

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			try {
				Field childFragmentManager = Fragment.class
						.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);

			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the array copy without redrawing or updating selectedIndex; the pane keeps
		// what the last refreshDetail showed.
		notifications = AppState.notificationItems
				.toArray(new NotificationItem[0]);
	}
}
