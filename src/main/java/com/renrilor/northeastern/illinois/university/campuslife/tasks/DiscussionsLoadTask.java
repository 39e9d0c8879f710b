/*
 * Fetches the discussion feed of each course in the active term into AppState.discussionsByKey,
 * keyed by course id or course name. doInBackground follows the announcement loader's flow: term
 * lookup, one blocking request per course, parsing into FeedEntry items, and sortBySortOrder
 * before storing. Unlike that loader, it resets each course's entry before every request.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.Arrays;
import java.util.TreeSet;

public class DiscussionsLoadTask extends TaskBase {
	
	protected String baseUrl, sortOrder;
	protected boolean authenticated, useRetry;
	
	public DiscussionsLoadTask(String url, boolean useAuth, boolean retry, String postsSortKey){
		baseUrl = url;
		authenticated = useAuth;
		useRetry = retry;
        sortOrder = postsSortKey;
	}
	
	/**
	 * Sorts in place when sortOrder names a direction. After spaces are removed and case is
	 * ignored, "descending" or "newesttooldest" selects DateTitleComparator, and "ascending" or
	 * "oldesttonewest" selects AscendingDateTitleComparator. Other text leaves the order
	 * unchanged.
	 */
	protected void sortBySortOrder(FeedEntry[] posts){
		if(!HttpUtil.isBlank(sortOrder)){
			// difference between newestToOldest and "newest to oldest"
			String param = sortOrder.replace(" ", "");
			
			if(param.toLowerCase().contains("descending") || param.toLowerCase().contains("newesttooldest"))
				Arrays.sort(posts, new DateTitleComparator());
			
			else if(param.toLowerCase().contains("ascending") || param.toLowerCase().contains("oldesttonewest"))
				Arrays.sort(posts, new AscendingDateTitleComparator());
		}
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		String rootKey = CampusLifeBadges.findActiveTermKey();
		if(!HttpUtil.isBlank(rootKey) && AppState.coursesByKey.get(rootKey) != null 
				&& !HttpUtil.isBlank(baseUrl)){
			
			// Copies the term's course TreeSet to an array before looping; the cast needs
			// CourseInfo elements.
			CourseInfo[] rootAry = (CourseInfo[]) ((TreeSet) AppState.coursesByKey.get(rootKey))
											.toArray( new CourseInfo[]{} );
			
			for(CourseInfo term : rootAry){
				String courseId = term.getCourseId();
				if(!HttpUtil.isBlank(courseId)){
					// Produces base/course/discussions?termcode=term from the trimmed base URL and
					// the encoded id and term code.
					String url = baseUrl.trim() + "/" + HttpUtil.urlEncode(courseId) + "/discussions?termcode=" + HttpUtil.urlEncode(term.getTermCode());		
					String key = term.getCourseId();
					if(HttpUtil.isBlank(key))
							key = term.getCourseName();
					
					if(!HttpUtil.isBlank(key)) {
					     		// Resets the entry to an empty array on every run, before the
					     		// request, so a failed or empty fetch clears earlier discussions
					     		// for this course.
					     		AppState.discussionsByKey.put(key, new FeedEntry[]{});

					     		HttpRequest req = new HttpRequest(url.trim());
					     		if(authenticated) req.setCredentials( AuthProvider.defaultCredentials() );
					     		// Mode is 3 when useRetry is on and the local cache holds this
					     		// request's qualified name, else 0.
					     		req.setMode( (useRetry ? DiscussionsLoadTask.isCached( req.getQualifiedName() ) : 0) );

					     		// Waits up to three times the default timeout; a null or error
					     		// response leaves the empty array in place.
					     		NetworkResponse result = NetworkRequestHelper.sendRequest(req, Constants.DEFAULT_TIMEOUT * 3L);
					     		if (result != null) {
					     			if (!result.hasError()) {
					     				Entries entries = Entries.parse( result.getValue() );
					     				// Only a non-empty list is sorted and stored.
					     				if(entries != null && entries.getEntries().length > 0){
					     					FeedEntry[] list = entries.getEntries();
					     					sortBySortOrder(list);
					     					AppState.discussionsByKey.put(key, list);
					     				}
					     			}
					     		} 
					     }				
				}
			} //end iteration    	
		}

		// Output goes to discussionsByKey; the task returns null.
		return null;
	}
	
}
