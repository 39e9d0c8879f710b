/*
 * Builds dashboard notification items from cached course announcements for the active term and
 * merges them into the shared notifications list. The background step reads AppState.coursesByTerm
 * and AppState.announcementsByCourse under AppState.courseLock and collects the items in
 * courseItems. The UI-thread step runs only while the dashboard is alive: it adds the items to
 * AppState.notifications, re-sorts the whole list and notifies the screen's notifications adapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.StartDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermAnnouncementsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

class CourseLoadTask extends TermAnnouncementsTask {

	/**
	 * Filled in doInBackground and read in onPostExecute.
	 */
	private List courseItems = new ArrayList();
	/**
	 * Checked in onPostExecute before the shared list or the UI is touched.
	 */
	private WeakReference screenRef;
	private Context context;
	final TabletDashboardScreen screen;
	
	public CourseLoadTask(TabletDashboardScreen screen, TabletDashboardScreen activity, String pageToken,  boolean useAuth, boolean doRefresh) {
		super(pageToken, useAuth, doRefresh);
		this.screen = screen;
		context = activity;
		screenRef = new WeakReference(activity);
		
	}

	@Override
	protected Object doInBackground(Object... params) {

		// Held for the whole scan, so code that also locks courseLock cannot change the caches
		// partway through it.
		synchronized(AppState.courseLock)
		{
			List courseArray = new ArrayList();

			// A blank key skips the scan entirely and leaves courseItems empty, so onPostExecute
			// changes nothing.
			String userId = CampusLifeBadges.findActiveTermKey();
			if (!HttpUtil.isBlank(userId)) {
				Object list = AppState.coursesByTerm.get(userId);
				// A term with no course set gives an empty array rather than null.
				CourseInfo[] courses = list == null ? new CourseInfo[0] : (CourseInfo[]) ((TreeSet)list).toArray(new CourseInfo[0]);

				for (int i=0, n=courses.length; i<n; i++) {
					// Courses with neither id are skipped. Otherwise the course id is the lookup
					// key and the alternate id is the fallback, e.g. a blank course id and
					// alternate "X1" gives the key "X1".
					if (!HttpUtil.isBlank(courses[i].getCourseId()) || !HttpUtil.isBlank(courses[i].getAlternateId()))
					{
						String courseId = courses[i].getCourseId();
						if (HttpUtil.isBlank(courseId))
						{
							courseId = courses[i].getAlternateId();
						}

						if(AppState.announcementsByCourse.containsKey(courseId))
						{

							FeedEntry[] courseNotifications = AppState.announcementsByCourse.get(courseId);
							if (courseNotifications != null) {
								for (FeedEntry entry : courseNotifications) {
									String unique = entry.getString(IntentExtras.uniqueKey);
									// Entries with a blank unique key are dropped and never become
									// items.
									if (!HttpUtil.isBlank(unique)) {
										NotificationItem item = new NotificationItem(new Hashtable());
										item.setString("action", "an");
										item.setString("title", entry.getBestDescription());
										item.setString("courseId", courseId);
										item.setString("courseName", courses[i].getName());
										item.setString("unique", unique);
										// Stored as a Date built from the entry's published time
										// in milliseconds.
										item.setDate("updated", new java.util.Date(entry.getPublishedDate()));

										courseItems.add(item);
									}
								}
							}
						}
					}
				}
			}


		}
		return AppState.courseLock;
	}

    @Override
    protected void onPostExecute(Object result) {
		// A cleared reference or a finishing activity skips the merge, so the collected items are
		// discarded.
		if (screenRef.get() != null && !((TabletDashboardScreen) screenRef.get()).isFinishing()) {

			if (!courseItems.isEmpty()) {
				// The sort runs on a copy, and the shared list is then cleared and refilled inside
				// the same lock, so other code locking on it never sees it half-built.
				synchronized (AppState.notifications) {
					List sortedItems = new ArrayList(AppState.notifications);
					// Existing entries are kept and the new ones are appended with no check
					// against entries already present.
					Collections.addAll(sortedItems, courseItems.toArray(new NotificationItem[] {}));
					Collections.sort(sortedItems, new StartDateComparator());
					AppState.notifications.clear();
					Collections.addAll(AppState.notifications, (NotificationItem[]) sortedItems.toArray(new NotificationItem[] {}));
				}
				// A null adapter only skips the redraw; the shared list has already been updated.
				if (screen.notificationsAdapter != null)
					screen.notificationsAdapter.notifyDataSetChanged();
			}
			
			
		}
    }
}
