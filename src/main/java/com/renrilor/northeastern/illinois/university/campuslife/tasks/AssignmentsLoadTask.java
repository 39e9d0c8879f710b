/*
 * Loads the assignment list of each course in the active term and stores it in
 * AppState.assignmentsByKey under the course id, or the course name when the id is blank.
 * doInBackground uses the same term lookup, URL building and blocking request flow as the
 * announcement loader. It differs in parsing the body with AssignmentList.from and in neither
 * seeding nor sorting entries.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.model.AssignmentList;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.TreeSet;

public class AssignmentsLoadTask extends TaskBase {
	protected String baseUrl, sortOrder;
	protected boolean authenticated, useRetry;
	
	public AssignmentsLoadTask(String url, boolean useAuth, boolean retry, String postsSortKey){
		baseUrl = url;
		authenticated = useAuth;
		useRetry = retry;
        sortOrder = postsSortKey;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		String rootKey = CampusLifeBadges.findActiveTermKey();
		if(!HttpUtil.isBlank(rootKey) && AppState.coursesByKey.get(rootKey) != null 
				&& !HttpUtil.isBlank(baseUrl)){

			// Iterates an array copy of the active term's course set; the cast needs a TreeSet of
			// CourseInfo under that key.
			CourseInfo[] rootAry = (CourseInfo[]) ((TreeSet) AppState.coursesByKey.get(rootKey))
											.toArray( new CourseInfo[]{} );
			
			for(CourseInfo term : rootAry){
				String courseId = term.getCourseId();
				if(!HttpUtil.isBlank(courseId)){
					// Builds base/course/assignments?termcode=term from the trimmed base URL and
					// the encoded id and term code.
					String url = baseUrl.trim() + "/" + HttpUtil.urlEncode(courseId) + "/assignments?termcode=" + HttpUtil.urlEncode(term.getTermCode());		
					String key = term.getCourseId();
					if(HttpUtil.isBlank(key))
							key = term.getCourseName();		
					
					// No empty entry is seeded, so a course whose fetch fails keeps any earlier
					// list or stays absent from the map.
					if(!HttpUtil.isBlank(key)){
						HttpRequest req = new HttpRequest(url.trim());
						if(authenticated) req.setCredentials( AuthProvider.defaultCredentials() );
						// Mode is 3 when useRetry is on and the local cache holds this request's
						// qualified name, otherwise 0.
						req.setMode( (useRetry ? AssignmentsLoadTask.isCached( req.getQualifiedName() ) : 0) );
						
						NetworkResponse result = NetworkRequestHelper.sendRequest(req, Constants.DEFAULT_TIMEOUT * 3L);
						if (result != null) {
							if (!result.hasError()) {
								AssignmentList entries = AssignmentList.from( result.getValue() );
								// A list with at least one assignment is stored; an empty or
								// unparsable body leaves the map unchanged.
								if(entries != null && entries.getAssignments().length > 0)
							     		AppState.assignmentsByKey.put(key, entries);
								
							}
						} 
					}
				}
			} //end iteration    	
		}

		// The task itself yields null; callers read assignmentsByKey.
		return null;
	}

}
