/*
 * Fetches the announcement feed of each course in the active term and stores each course's entries
 * in AppState.announcementsByKey, keyed by course id or, failing that, course name. doInBackground
 * finds the active term key and copies that term's course set to an array. It then builds and
 * sends one blocking request per course and parses the body into FeedEntry items, which
 * sortBySortOrder reorders before they are stored. Constructor arguments set the base URL, whether
 * default credentials are attached, and whether the cache check picks the request mode.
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

public class AnnouncementsLoadTask extends TaskBase {

	protected String baseUrl, sortOrder;
	protected boolean authenticated, useRetry;

	public AnnouncementsLoadTask(String url, boolean useAuth, boolean retry, String postsSortKey){
		baseUrl = url;
		authenticated = useAuth;
		useRetry = retry;
        sortOrder = postsSortKey;
	}
	
	/**
	 * Sorts in place only when sortOrder names a direction. Spaces are removed and matching
	 * ignores case, so "Newest To Oldest" becomes "newesttooldest" and selects
	 * DateTitleComparator. Text naming neither direction leaves the array in server order.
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
			
			// Takes an array snapshot of the term's course set for the loop; the raw cast needs
			// the stored value to be a TreeSet of CourseInfo.
			CourseInfo[] rootAry = (CourseInfo[]) ((TreeSet) AppState.coursesByKey.get(rootKey))
											.toArray( new CourseInfo[]{} );
			
			for(CourseInfo term : rootAry){
				String courseId = term.getCourseId();
				if(!HttpUtil.isBlank(courseId)){
					// The base URL is trimmed, and the course id and term code pass through
					// HttpUtil.urlEncode before being joined as
					// base/course/announcements?termcode=term.
					String url = baseUrl.trim() + "/" + HttpUtil.urlEncode(courseId) + "/announcements?termcode=" + HttpUtil.urlEncode(term.getTermCode());		
					String key = term.getCourseId();
					if(HttpUtil.isBlank(key))
							key = term.getCourseName();
					
					// Seeds an empty array only for a missing key, so every course has an entry
					// while an earlier non-empty list survives a failed fetch.
					if( !AppState.announcementsByKey.containsKey(key)) 
						AppState.announcementsByKey.put(key, new FeedEntry[]{});
					
					HttpRequest req = new HttpRequest(url.trim());
					if(authenticated) req.setCredentials( AuthProvider.defaultCredentials() );
					// With useRetry the mode is isCached of the request's qualified name (3 when
					// the local cache holds it, else 0); without it the mode is 0.
					req.setMode( (useRetry ? AnnouncementsLoadTask.isCached( req.getQualifiedName() ) : 0) );
					
					// Blocking call with three times the default timeout; a null result or an
					// error response skips to the next course.
					NetworkResponse result = NetworkRequestHelper.sendRequest(req, Constants.DEFAULT_TIMEOUT * 3L);
					if (result != null) {
						if (!result.hasError()) {
							Entries entries = Entries.parse( result.getValue() );
							// Only a non-empty parsed list replaces the stored entry.
							if(entries != null && entries.getEntries().length > 0){
								FeedEntry[] list = entries.getEntries();
								sortBySortOrder(list);
								AppState.announcementsByKey.put(key, list);
							}
						}
					} // end response check
				}
			} //end iteration
		}

		// Results are delivered only through AppState; the task result is null.
		return null;
	}
	

}
