/*
 * Loads the announcements of the course held in CoursesDetailScreen.courseInfo and shows them in
 * an AnnouncementsFragment. onPreExecute makes sure the fragment has a TaskListener, taken from
 * its activity if none is set, and signals it. doInBackground then calls fetchAnnouncements, which
 * requests the feed for orgId, sorts it and stores it in AppState.announcementCache under the
 * course's org unit id. onPostExecute passes that cached array to showAnnouncements, which refills
 * the fragment's items list, informs its listener and refreshes its adapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class AnnouncementsLoader extends TaskBase {
	
	/**
	 * Fragment whose items, listener, adapter and list view this task reads and writes.
	 */
	final AnnouncementsFragment fragment;
	protected String orgId;
	/**
	 * When true, the request may use mode 1, but only if isCached reports an entry for the
	 * request's qualified name.
	 */
	protected boolean useSortOrder;
	/**
	 * Set to true by the constructor, so fetchAnnouncements attaches credentials to every request.
	 */
	protected boolean includeFilter;
	/**
	 * Fixed to "descending" by the constructor, so sortAnnouncements uses DateTitleComparator.
	 */
	private String sortOrder;
	/**
	 * Held weakly; showAnnouncements stops as soon as this referent has been collected.
	 */
	private WeakReference fragmentRef;

	AnnouncementsLoader(AnnouncementsFragment fragment, AnnouncementsFragment hostedFragment, String id, String filter, boolean useCacheSortOrder, boolean forceRefresh)
	{
		super();
		this.fragment = fragment;
		orgId = id;
		useSortOrder = useCacheSortOrder;
		includeFilter = true;
		sortOrder = "descending";
		this.fragmentRef = new WeakReference(hostedFragment);
	}

	protected void showAnnouncements(FeedEntry [] anms)
	{
		try {
			// A detached fragment or a collected hosted fragment ends the method before anything
			// is changed.
			if (!fragment.isAdded() || fragmentRef.get() == null)
				return;
			fragment.setListShown(true);
			// The list is cleared before the private check, so a private feed with no stored
			// password ends with no entries and a sync request.
			fragment.items.clear();

			if(fragment.isPrivate
					&& HttpUtil.isBlank(PreferenceStore.getInstance().get(
							IntentExtras.authPassword))){
				fragment.listener.syncIfNeeded();
				return;
			}
			
			// Once a course id is found, fetchAnnouncements returns an empty array rather than
			// null when loading fails, so a failed load takes the else branch and shows the empty
			// view.
			if (anms != null && anms.length > 0) {
				for (int i = 0; i < anms.length; ++i)
				{
					fragment.items.add(anms[i]);
				}

				if (!fragment.items.isEmpty()) { 
					// On tablets the first entry becomes AppState.selectedAnnouncement and is
					// passed to the listener with code 2.
					if ( DeviceUtils.isTablet(fragment.getActivity()))
					{
						 
						AppState.selectedAnnouncement = (FeedEntry) fragment.items.get(0);
						fragment.listener.onSuccess(fragment.items.get(0), 2);
					} 
					// Called after any non-empty load, on phones and tablets alike.
					fragment.listener.onCancelled(); 
				} 
			} else {
				fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
				fragment.listener.onSuccess(null, 2);
			}	
			
			// Exceptions from this method are printed and then swallowed, so nothing reaches the
			// caller.
			fragment.adapter.notifyDataSetChanged();
		}catch(Exception ex) { ex.printStackTrace();}
		
	}

	/**
	 * Returns null when no course is set or the course has neither an org unit id nor an id.
	 * Otherwise it returns whatever the cache holds for that id after the request.
	 */
	protected FeedEntry[] fetchAnnouncements(Object ... unused) {
		FeedEntry[] anms = null;

		if (CoursesDetailScreen.courseInfo != null) {
			String orgUnitId = CoursesDetailScreen.courseInfo
					.getOrgUnitId();
			if (HttpUtil.isBlank(orgUnitId))
				orgUnitId = CoursesDetailScreen.courseInfo.getId();

			// An empty array is stored first. If the response has an error or no entries, the
			// empty array replaces any earlier entries and is the value returned.
			if (!HttpUtil.isBlank(orgUnitId)) {
				AppState.announcementCache.put(orgUnitId,
						new FeedEntry[0]);

				HttpRequest request = new HttpRequest(orgId);
				if(includeFilter)
					request.setCredentials(AuthProvider.getCredentials());

				boolean useCache = false;
				// The result is mode 1 only when useSortOrder is set and isCached returns nonzero.
				// Every other case is mode 0.
				if(useSortOrder){					
					useCache = isCached(request.getQualifiedName()) != 0;
				}	
				request.setMode(useCache ? 1: 0);				
				
				// The timeout is three times Constants.TIMEOUT, multiplied as a long.
				NetworkResponse kc = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 3L);
				
				if (kc != null && !kc.hasError()) 
				{
					Entries aroot = Entries.parse(kc.getValue());
					// Only a parsed, non-empty list replaces the empty placeholder in the cache.
					if (aroot != null && aroot.getEntries().length > 0) {
						anms = aroot.getEntries();

						sortAnnouncements(anms);

						AppState.announcementCache.put(orgUnitId, anms);
					}
					
					
				}

				// Reading the value back from the cache returns either the sorted entries or the
				// empty placeholder.
				anms = (FeedEntry[]) AppState.announcementCache.get(orgUnitId);
			}
		}
		return anms;
	}
	
	/**
	 * sort the announcement by assending/descending
	 * @param anms annoucement entries
	 */
	protected void sortAnnouncements(FeedEntry[] anms){
		if (!HttpUtil.isBlank(sortOrder))
		{	
			// Spaces are removed and case is ignored, so "Newest To Oldest" matches
			// "newesttooldest". Descending is tested first. A value that matches neither pattern
			// leaves the array in its received order.
			String order = sortOrder.replace(" ", "");
			if(order.toLowerCase().contains("descending") ||
					order.toLowerCase().contains("newesttooldest")){
				//sort setting: descending
				Arrays.sort(anms,
				new DateTitleComparator());
			}
			else if(order.toLowerCase().contains("ascending") ||
					order.toLowerCase().contains("oldesttonewest")){
				//sort setting: ascending
				Arrays.sort(anms,
				new AscendingDateTitleComparator()); 
			}
		}
	}

	/**
	 * The returned FeedEntry[] reaches onPostExecute as an Object and is cast back there.
	 */
	@Override
	protected Object doInBackground(Object ... params) {
		return fetchAnnouncements(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showAnnouncements((FeedEntry[])result);
	}

	@Override
	protected void onPreExecute() {
		// The listener is looked up from the activity only once. If the activity is null, the cast
		// succeeds and the listener stays null.
		if (fragment.listener == null) {
			FragmentActivity activity = null;
			try {
				activity = fragment.getActivity();
				fragment.listener = (TaskListener) activity;
			} catch (ClassCastException e) {
				// Rethrown with the activity named, so a host that doesn't implement TaskListener
				// fails clearly.
				throw new ClassCastException(activity.toString()
						+ " must implement Listener");
			}
		}
		
		// Signals onSuccess(null, 2) before the load, the same call used for an empty result.
		if (fragment.listener != null) 
			fragment.listener.onSuccess(null, 2);
	}

	

	
	
}
