/*
 * Loads the gradebook of each course in the active term and stores it in AppState.gradesByKey
 * under the course id, or the course name when the id is blank. doInBackground uses the shared
 * course-loader flow: active term lookup, a per-course URL, optional credentials and cache-based
 * mode, and a blocking request. Only non-empty gradebooks are stored.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.Gradebook;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.TreeSet;

public class GradesLoadTask extends TaskBase {
	
	protected String baseUrl, sortOrder;
	protected boolean authenticated, useRetry;
	
	public GradesLoadTask(String url, boolean useAuth, boolean retry, String postsSortKey){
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
			
			// Snapshot of the active term's course set as an array; the cast needs a TreeSet of
			// CourseInfo.
			CourseInfo[] rootAry = (CourseInfo[]) ((TreeSet) AppState.coursesByKey.get(rootKey))
											.toArray(new CourseInfo[]{});
			
			for(CourseInfo term : rootAry){
				String courseId = term.getCourseId();
				if(!HttpUtil.isBlank(courseId)){
					// URL shape is base/course/grades?termcode=term, with the id and term code
					// passed through HttpUtil.urlEncode.
					String url = baseUrl.trim() + "/" + HttpUtil.urlEncode(courseId) + "/grades?termcode=" + HttpUtil.urlEncode(term.getTermCode());		
					String key = term.getCourseId();
					
					if(HttpUtil.isBlank(key))
							key = term.getCourseName();		
					
					// Nothing is seeded, so a course whose fetch fails keeps its previous
					// gradebook or has none.
					if(!HttpUtil.isBlank(key)){

						HttpRequest req = new HttpRequest(url.trim());
					     	if(authenticated) req.setCredentials( AuthProvider.defaultCredentials() );	
					     	// Mode is 3 when useRetry is on and the request's qualified name is in
					     	// the local cache, else 0.
					     	req.setMode( (useRetry ? GradesLoadTask.isCached( req.getQualifiedName() ) : 0) );

					     	NetworkResponse result = NetworkRequestHelper.sendRequest(req, Constants.DEFAULT_TIMEOUT * 3L);
					     	if (result != null) {
					     		if (!result.hasError()) {
					     			Gradebook entries = Gradebook.fromDataNode( result.getValue() );
					     			// Stored only when the gradebook has at least one grade.
					     			if(entries != null && entries.getGrades().length > 0)
					     				AppState.gradesByKey.put(key, entries);

					     		}
					     	} 
					    }
				}
			} //end iteration    	
		}

		// Callers read gradesByKey; the task result is null.
		return null;
	}

}
