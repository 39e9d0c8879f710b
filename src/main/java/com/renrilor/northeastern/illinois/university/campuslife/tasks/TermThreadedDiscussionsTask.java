/*
 * Loads each active-term course's threaded discussion list from the discussions2 endpoint into
 * AppState.discussionsV2ByKey, keyed by course id or course name. doInBackground delegates to
 * loadDiscussionsV2, which follows the shared course-loader flow: term lookup, one blocking
 * request per course, and optional credentials and cache-based mode. Parsed results are stored
 * without sorting or a size check.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.DiscussionList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.TreeSet;

public class TermThreadedDiscussionsTask extends TaskBase {
	protected String baseUrl, sortOrder;
	protected boolean authenticated, useRetry;
	
	public TermThreadedDiscussionsTask(String url, boolean useAuth, boolean retry, String postsSortKey){
		baseUrl = url;
		authenticated = useAuth;
		useRetry = retry;
        sortOrder = postsSortKey;
	}
	
	protected DiscussionList loadDiscussionsV2(Object... params){
		String rootKey = CampusLifeBadges.findActiveTermKey();
		if(!HttpUtil.isBlank(rootKey)
				&& AppState.coursesByKey.get(rootKey) != null 
				&& !HttpUtil.isBlank(baseUrl)){

			// Copies the term's course TreeSet to an array; the cast needs CourseInfo elements.
			CourseInfo[] rootAry = (CourseInfo[]) ((TreeSet) AppState.coursesByKey.get(rootKey))
											.toArray( new CourseInfo[]{} );
			
			for(CourseInfo term : rootAry){
				String courseId = term.getCourseId();
				if(!HttpUtil.isBlank(courseId)){
					// Builds base/course/discussions2?termcode=term from the trimmed base and the
					// encoded id and term code.
					String url = baseUrl.trim() + "/" + HttpUtil.urlEncode(courseId) + "/discussions2?termcode=" + HttpUtil.urlEncode(term.getTermCode());		
					String key = term.getCourseId();
					if(HttpUtil.isBlank(key))
							key = term.getCourseName();
					
					if( !HttpUtil.isBlank(key) ) {

					     HttpRequest req = new HttpRequest(url.trim());
					     if(authenticated) req.setCredentials( AuthProvider.defaultCredentials() ); 
					     // Mode is 3 when useRetry is on and the local cache holds the qualified
					     // name, else 0.
					     req.setMode(useRetry ? TermThreadedDiscussionsTask.isCached( req.getQualifiedName() ) : 0);

					     NetworkResponse result = NetworkRequestHelper.sendRequest(req, Constants.DEFAULT_TIMEOUT * 3L);
					     if (result != null) {
					     	 if (!result.hasError()) {
					     	 	// Whatever DiscussionList.from returns is stored as is, so an
					     	 	// error-free but empty response replaces any earlier list.
					     	 	DiscussionList entries = DiscussionList.from( result.getValue() );
					     	 	AppState.discussionsV2ByKey.put(key, entries);
					     	 }
					     } 
					     
					} 					
				}
			} //end iteration    	
		}

		// Always returns null; results are read from discussionsV2ByKey.
		return null;	
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadDiscussionsV2(params);
	}
}
