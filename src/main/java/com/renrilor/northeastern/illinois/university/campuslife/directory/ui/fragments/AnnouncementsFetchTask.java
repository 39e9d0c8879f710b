/*
 * Rebuilds the shared announcement lists for the current term in the background, then shows them
 * in the fragment's expandable list. For each course of that term it requests the course's
 * announcements feed at most once and stores the parsed entries per course id in
 * AppState.announcementsByCourse. All entries are gathered into AppState.announcements, sorted by
 * DateTitleComparator. Entries with a unique key also become NotificationItem objects, which
 * onPostExecute merges into AppState.notificationItems, groups by date and binds to the list.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermAnnouncementsTask;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class AnnouncementsFetchTask extends TermAnnouncementsTask {

	/**
	 * Strongly held outer fragment that supplies the activity, footer view and listener;
	 * fragmentRef is the weakly held fragment whose view is checked before drawing.
	 */
	final NotificationActionFragment fragment;
	private Map itemsByCourse = new HashMap();
	/**
	 * Filled in doInBackground and read in onPostExecute, which runs after it, so no lock is taken
	 * on it.
	 */
	private List entries = new ArrayList();
	private Context context;
	private WeakReference fragmentRef;

	public AnnouncementsFetchTask(NotificationActionFragment outerFragment, NotificationActionFragment targetFragment, String courseUrl, boolean forceRefresh, 
			boolean useCache) {
		super(courseUrl, forceRefresh, useCache);
		fragment = outerFragment;
		// Taken from the outer fragment's activity when the task is built, so the fragment should
		// be attached at that point.
		context = outerFragment.getActivity();
		fragmentRef = new WeakReference(targetFragment);
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// The whole rebuild holds the lock of AppState.announcements, so other code locking the
		// same list does not see it half filled; both shared collections are emptied first, so no
		// course from an earlier run is kept.
		synchronized(AppState.announcements)
		{
			AppState.announcementsByCourse.clear();
			AppState.announcements.clear();

			ArrayList allEntries = new ArrayList();
			String key = CoursesScreen.findCurrentTerm();
			// A blank term key skips every request and leaves the shared collections empty, and
			// that empty list is returned.
			if( ! HttpUtil.isBlank(key) )
			{
				// Expects coursesByTerm to hold a TreeSet for the current term; courses are
				// visited in that set's order.
				CourseInfo[] courses = (CourseInfo[])((TreeSet)AppState.coursesByTerm.get(key)).toArray(new CourseInfo[0]);
				int length = courses.length;
				String courseKey;
				String courseId;
				String announcementKeys;
				String discussionKeys;
				String gradeKeys;
				String assignmentUrl;

				for (int k = 0; k < length; k++)
				{
					courseId = courses[k].getCourseId();
					if( ! HttpUtil.isBlank( courseId ) )
					{
						assignmentUrl = this.baseUrl  + "/" + HttpUtil.urlEncode(courseId) + "/" +
								"announcements?termcode=" + HttpUtil.urlEncode(courses[k].getTermCode());

						courses[k].getCourseName();
						courseId = courses[k].getCourseId();
						if( HttpUtil.isBlank(courseId))
							courseId = courses[k].getCourseKey();

						courseKey = courses[k].getCourseKey();

						// each course is requested only once per run
						if( !AppState.announcementsByCourse.containsKey(courseId) )
						{
							// The empty placeholder is stored before the request, so a repeated
							// course id is skipped and a failed request still leaves the course
							// mapped to zero entries.
							AppState.announcementsByCourse.put(courseId, new FeedEntry[0]);
							HttpRequest request = new HttpRequest(assignmentUrl);
							if( this.authenticate)
								request.setCredentials(AuthProvider.getCredentials());
							request.setMode(this.signRequest ? isCached(request.getQualifiedName()) : 0);
							NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.REQUEST_TIMEOUT * 3L);

							// Only responses where hasError() is false are parsed; any other
							// response keeps the empty placeholder.
							if( response != null && ! response.hasError() )
							{
								Entries parsedEntries = Entries.parse(response.getValue());
								if(parsedEntries != null && parsedEntries.getEntries().length > 0){
									announcementKeys = parsedEntries.getString("assignments");
									discussionKeys = parsedEntries.getString("discussions");
									gradeKeys = parsedEntries.getString("grades");

									// Each key string is saved per course key only when the
									// matching show flag of the task is set.
									if(this.showAssignments)
										PreferenceStore.getInstance().putString("assignmentKeys_" + courseKey, announcementKeys);
									if(this.showDiscussions)
										PreferenceStore.getInstance().putString("discussionKeys_" + courseKey, discussionKeys);
									if(this.showGrades)
										PreferenceStore.getInstance().putString("gradeKeys_" + courseKey, gradeKeys);
									AppState.announcementsByCourse.put(courseId, parsedEntries.getEntries());
									for (FeedEntry entry : parsedEntries.getEntries()) {
										allEntries.add(entry);
										// Every entry goes into the sorted shared list, but only
										// entries with a non-blank unique key become list items.
										String title = entry.getExtra(IntentExtras.uniqueKey);
										if( ! HttpUtil.isBlank(title)){
					                    	NotificationItem item = new NotificationItem(new Hashtable());
					                    	item.setString("action", "an");
						                    item.setString("title", entry.getBestDescription());
						                    item.setString("courseId", courseId);
						                    item.setString("courseName", courses[k].getCourseName());
					                    	item.setString("unique", title);
					                    	item.setDate("updated", new java.util.Date(entry.getPublishedDate()));
					                    	this.entries.add(item);					                    	
					                    }									
									}
								}
							}
						}
					}
				}
				Collections.sort(allEntries, new DateTitleComparator());
				for (int n = 0; n < allEntries.size();n++){
					AppState.announcements.add((FeedEntry) allEntries.get(n));
				}
			}            	
		}
		return AppState.announcements;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// Nothing is drawn if the target fragment was collected, its view is gone, or no items
		// were built.
		if(this.fragmentRef.get() != null){
			View view = ((NotificationActionFragment)this.fragmentRef.get()).getView();
			if(view != null && !this.entries.isEmpty()){
				ExpandableListView listView;
				// The grouped list is a copy of the existing notification items plus the new ones,
				// and the new ones are also appended to the shared list.
				List list = new ArrayList(AppState.notificationItems);
				Collections.addAll(list, (NotificationItem[])this.entries.toArray(new NotificationItem[0]));
				Collections.addAll(AppState.notificationItems, (NotificationItem[])this.entries.toArray(new NotificationItem[0]));
				this.itemsByCourse = NotificationActionFragment.groupByDate((NotificationItem[])list.toArray(new NotificationItem[0]),fragment.getActivity());
				listView = (ExpandableListView) view.findViewById(android.R.id.list);

				// Adding the footer before setAdapter and removing it right after makes the list
				// wrap the adapter for footers, so the footer can be added again later on platform
				// versions that accept addFooterView only before setAdapter.
				listView.addFooterView(fragment.footerView);
				listView.setAdapter(new NotificationListAdapter(fragment , this.itemsByCourse));
				listView.removeFooterView(fragment.footerView);
				listView.setVisibility(View.VISIBLE);

				fragment.expandAllGroups();

				// On tablets the first notification is selected: with a NotificationListAdapter
				// its index comes from indexOfItem, otherwise the first child of the first group
				// is used with index 0; a null item selects nothing.
				if(DeviceUtils.isTablet(fragment.getActivity())){
					NotificationItem item = null;
					int n = 0;

					if (listView.getExpandableListAdapter() instanceof NotificationListAdapter) {
						item = ((NotificationListAdapter)listView.getExpandableListAdapter()).firstNotification();
						if(item != null && !HttpUtil.isBlank(item.getUniqueId()))
						{
							n = NotificationActionFragment.indexOfItem(fragment, item.getUniqueId());
						}
					}
					else {
						item = (NotificationItem)listView.getExpandableListAdapter().getChild(0, 0);
					}

					if (item != null)
						fragment.listener.onResultSelected(item, Integer.valueOf(n));
				}
			}
		}
	}    
}
