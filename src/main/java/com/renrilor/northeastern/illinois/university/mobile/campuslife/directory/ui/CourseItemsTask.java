/*
 * Fetches one course's announcement feed, then caches the entries and refreshes the courses
 * screen. fetchEvents sends the request and saves the feed's assignment, discussion and grade
 * properties to PreferenceStore for each flag CourseAnnouncementsTask enables. It also sorts the
 * entries with DateTitleComparator. onPostExecute passes the array to storeItems, or null after an
 * error, a timeout or an empty feed. storeItems writes only non-empty results into
 * AppState.announcementCache and updates the screen only when the header still shows this task's
 * term.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.util.Arrays;

class CourseItemsTask extends EventListTask 
{
	final CourseAnnouncementsTask parent;
	final String url;
	final String courseId;
	final String cacheKey;
	final String tag;
	
    CourseItemsTask(final CourseAnnouncementsTask parent, final String url, 
    		final boolean auth, final boolean isTemporary, final String sortOrder, final int daysBack, 
    		final String url2, final String courseId, final String cacheKey, final String tag)
    {
        super(url, auth, isTemporary, sortOrder, daysBack);
        this.parent = parent;
        // Requests go to url2; the superclass gets url, and CourseAnnouncementsTask passes the
        // same string for both.
        this.url = url2;
        this.courseId = courseId;
        this.cacheKey = cacheKey;
        // Holds the term code that storeItems compares with the header's tag.
        this.tag = tag;
    }
    
    protected void storeItems(final FeedEntry[] items)
    {
    	int count = (items == null ? 0 : items.length);
    	// A null or empty result leaves the existing cache entry in place, such as the empty
    	// placeholder CourseAnnouncementsTask stores.
    	if (count > 0)
    	{ 
		  AppState.announcementCache.put(cacheKey, items);
		  // The term check ignores case; when the header shows another term, only the cache is
		  // updated.
		  if (parent.screen.headerTitle != null && ((String) parent.screen.headerTitle.getTag()).equalsIgnoreCase(tag))
		  {
			// This is the same lock CourseSectionsLoadTask takes around refreshTerms.
			synchronized (parent.screen.headerTitle)
			{
			  parent.screen.pagerAdapter.refreshPage(parent.screen.pager.getCurrentItem());
		      if (parent.screen.announcementsVisible) CoursesScreen.updateAnnouncementCountStatic(parent.screen, tag);
			}
		  }
    	}
    }
    
    @Override
    protected void sortEvents(FeedEntry[] items)
    {
      Arrays.sort(items, new DateTitleComparator());
    }
    
    @Override
    protected FeedEntry[] fetchEvents(final Object... args)
    {    
        FeedEntry[] allEvents = null;
        
        final HttpRequest request = new HttpRequest(url);
        request.setCredentials(AuthProvider.getCurrent());
        // When the parent's auth flag is off, mode is 0; otherwise it comes from isCached for this
        // request's qualified name.
        request.setMode(parent.useAuth ? isCached(request.getQualifiedName()) : 0);
        request.setState(2004);
        request.setName(getFilterPath());
        
        // The wait is three times the standard request timeout; a null response is logged below as
        // a timeout.
        final NetworkResponse kc = NetworkRequestHelper.sendRequest(request, Constants.requestTimeout * 3L);
        if (kc != null)
        {
            // hasError marks an error response, and its message is logged.
            if (!kc.hasError())
            {
                final Entries feedContainer = Entries.parse(kc.getValue());
                // A feed with no entries stores nothing in preferences and returns null without
                // setting an error status.
                if (feedContainer != null && feedContainer.getEntries().length > 0)
                {
                  String assignments = feedContainer.getProperty("assignments");
                  String discussions = feedContainer.getProperty("discussions");
                  String grades = feedContainer.getProperty("grades");
                  
                  //adding these to track grades info
                  if (parent.assignmentsVisible) PreferenceStore.getInstance().put("assignmentKeys_" + courseId, assignments);
                  if (parent.discussionsVisible) PreferenceStore.getInstance().put("discussionKeys_" + courseId, discussions);
                  if (parent.gradesVisible) PreferenceStore.getInstance().put("gradeKeys_" + courseId, grades);
                  
                  allEvents = feedContainer.getEntries();
                  sortEvents(allEvents);
                }
            }
            else
            {
              Logger.error("Error: " + kc.getMessage() + "\nFrom: " + parent.baseUrl);
              // After the error status is set, null is returned, so storeItems does nothing.
              setStatus("error");
            }
        }
        else 
        {
        	Logger.error("Timed out waiting for a response from the network.\nFrom: " + parent.baseUrl);
        	setStatus("error");
        }
        
        return allEvents;
    }

    @Override
    protected Object doInBackground(final Object[] args)
    {
        return(fetchEvents(args));
    }
  
    @Override
    protected void onPostExecute(Object result)
    {
      storeItems((FeedEntry[])result);
    }
}
