/*
 * Fetches the discussion list of each course in the screen's current term, one blocking request
 * after another in the background, and stores each parsed list in AppState.discussionLists under
 * the course id. Before the fetch starts, the target screen's course container is emptied, the
 * empty-text view is hidden and placed first, and loading is shown. Afterwards, unless the screen
 * is finishing, loading is turned off and the courses are repopulated from the cache.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.DiscussionList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.TreeSet;

class DiscussionsPrefetchTask extends TaskBase
{
	final CoursesThreadedDiscussionsScreen screen;
	protected String url;
	protected boolean refreshAll;
	protected boolean useAuth;
	private String sortOrder;
	private CoursesThreadedDiscussionsScreen targetScreen;
	
	public DiscussionsPrefetchTask(CoursesThreadedDiscussionsScreen screen, CoursesThreadedDiscussionsScreen targetScreen, String url, boolean refreshAll)
	{
		super();
		this.screen = screen;
		this.url = url;
		this.refreshAll = refreshAll;
		// Auth starts on for every instance, so requests carry AuthProvider's current credentials.
		this.useAuth = true;
        this.targetScreen = targetScreen;
    	this.sortOrder = "descending";
	}
	
	@Override
	protected Object doInBackground(final Object... params)
	{	   		
	    String term = screen.termCode;
	    
	    // A blank term, or a term with no courses, skips all requests, and onPostExecute still
	    // repopulates from whatever is cached.
	    if (!HttpUtil.isBlank(term) && AppState.coursesByTerm.get(term) != null)
	    {
	      CourseInfo[] sections = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(term)).toArray(new CourseInfo[0]);
	      for (int i = 0, length = sections.length; i < length; i++)
	      {		       
		    String key = sections[i].getCourseId();
		    if (!HttpUtil.isBlank(key))
		    {
		      String targetUrl = url + "/" + HttpUtil.urlEncode(key) + "/discussions2?termcode=" + HttpUtil.urlEncode(sections[i].getTermCode());
		      String id = sections[i].getCourseId(); //use the courseId for a key
			  if (HttpUtil.isBlank(id)) id = sections[i].getOfferingId();
			 
		      if (!HttpUtil.isBlank(id))
	      	  {
		        final HttpRequest request = new HttpRequest(targetUrl);
		        if (useAuth) request.setCredentials(AuthProvider.getCurrent());
		        boolean refresh = refreshAll;
		        // Mode comes from isCached only when refreshAll is set; otherwise it is 0.
		        request.setMode(refresh ? isCached(request.getQualifiedName()) : 0);
	  
		        // Each request waits up to three times the standard timeout before the next
		        // section is tried.
		        final NetworkResponse kc = NetworkRequestHelper.sendRequest(request, Constants.requestTimeout * 3L);
		        // A failed or missing response, or a null parse result, leaves any list already
		        // stored for this course untouched.
		        if (kc != null && !kc.hasError())
		        {
		          DiscussionList dlist = DiscussionList.from(kc.getValue());
		          if (dlist != null) 
		          { 
		            //store the dlist object in cache
		            AppState.discussionLists.put(id, dlist);
		          }
		        }
	      	  }
		    }
	      }
	    }
		
		return(null);
	}
	  
	@Override
	protected void onPostExecute(final Object params)
	{ 
	  if (!screen.isFinishing())
      {	
	   targetScreen.setLoading(false);
	   //populate courses
	   targetScreen.populateCourses();
      }
	}
	
	@Override
	protected void onPreExecute()
	{
      targetScreen.coursesContainer.removeAllViews();
      screen.emptyText.setVisibility(View.GONE);
      targetScreen.coursesContainer.addView(screen.emptyText, 0);
      
      targetScreen.setLoading(true);
	}
}
