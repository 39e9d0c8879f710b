/*
 * Builds dashboard notification items from cached course announcements for the current term and
 * merges them into the shared notification list. doInBackground holds AppState.courseDataLock
 * while it walks the term's courses. For each course it looks up the announcements in
 * AppState.announcementsByCourse and turns every entry that has a unique key into a
 * NotificationItem kept in results. onPostExecute then, only if the screen is still referenced and
 * not finishing, merges results into AppState.notificationItems under that list's lock, sorts it
 * and refreshes the notifications adapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;

import com.school.model.CourseInfo;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.StartDateComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermAnnouncementsTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

class CourseUpdatesTask extends TermAnnouncementsTask {
	final DashboardScreen dashboardScreen;

	/**
	 * Weak, so a pending task does not keep the screen alive; onPostExecute checks it before
	 * touching any view.
	 */
	private WeakReference screenRef;

	/**
	 * Filled by doInBackground and read by onPostExecute. This list carries the data between them,
	 * not the returned lock object.
	 */
	private List results = new ArrayList();

	private Context context;

	public CourseUpdatesTask(DashboardScreen dashboardScreen,
			DashboardScreen ref, String url, boolean useCache, boolean secured) {
		super(url, useCache, secured);
		this.dashboardScreen = dashboardScreen;
		this.context = ref;
		screenRef = new WeakReference(ref);
	}

	@Override
	protected Object doInBackground(Object... args) {
		// The lock is held for the whole scan, so coursesByTerm and announcementsByCourse are read
		// together.
		synchronized (AppState.courseDataLock) {

			ArrayList notificationItems = new ArrayList();

			NotificationItem notificationItem;

			String userId = CoursesScreen.findCurrentTerm();

			// With no current term nothing is built, results stays empty and onPostExecute changes
			// nothing.
			if (HttpUtil.isBlank(userId)) {
				return AppState.courseDataLock;
			}

			// Precondition: coursesByTerm holds a TreeSet for the current term. The loop then runs
			// over an array copy.
			CourseInfo courses[] = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(userId)).toArray(
					new CourseInfo[0]);

			int len = courses.length;
			for (int i = 0; i < len; i++) {
				// Courses without an offering ID are skipped, since that ID is the key into
				// announcementsByCourse.
				if (HttpUtil.isBlank(courses[i].getOfferingId())) {
					continue;
				}

				String courseOfferingId = (HttpUtil.isBlank(courses[i].getOfferingId())) ? courses[i]
						.getCode() : courses[i].getOfferingId();

				if (AppState.announcementsByCourse
						.containsKey(courseOfferingId)) {

					FeedEntry[] feedEntries = AppState.announcementsByCourse
							.get(courseOfferingId);

					if (feedEntries != null) {
						for (FeedEntry feedEntry : feedEntries) {
							String guid = feedEntry.getString(IntentExtras.uniqueKey);
							// Entries without a unique key are dropped. For example, a course with
							// three announcements, one lacking the key, yields two items.
							if (HttpUtil.isBlank(guid)) {
								continue;
							}

							notificationItem = new NotificationItem(
									new Hashtable());
							notificationItem.setString("action", "an");
							notificationItem.setString("title",
									feedEntry.getBestDescription());
							notificationItem.setString("courseId", courseOfferingId);
							notificationItem.setString("courseName",
									courses[i].getName());
							notificationItem.setString("unique", guid);

							// The published time in milliseconds becomes the item's "updated"
							// date.
							notificationItem.setDate("updated",
									new java.util.Date(feedEntry.getPublishedDate()));

							results.add(notificationItem);
						}
					}
				}
			}

			return AppState.courseDataLock;
		}
	}

	@Override
	protected void onPostExecute(Object o) {
		if (screenRef.get() != null) {
			DashboardScreen dashboardScreen = (DashboardScreen) screenRef.get();
			if (!dashboardScreen.isFinishing()) {

				if (!results.isEmpty()) {

					synchronized (AppState.notificationItems) {

						// The merge works on a copy, then clears and refills the shared list. The
						// lock is held across the clear and the refill, so the list is never left
						// empty or unsorted while the lock is taken.
						List list = new ArrayList(AppState.notificationItems);
						Collections.addAll(list,
								results.toArray(new NotificationItem[0]));
						Collections.sort(list, new StartDateComparator());

						AppState.notificationItems
								.clear();

						Collections.addAll(
								AppState.notificationItems,
								(NotificationItem[]) list.toArray(new NotificationItem[0]));
					}

					// The adapter is reached through the outer screen field and may not exist yet,
					// so it is checked before the refresh.
					if (this.dashboardScreen.notificationsAdapter != null) {
						this.dashboardScreen.notificationsAdapter
								.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
