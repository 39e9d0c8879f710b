package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.norsarix.loader.Constants;
import com.school.model.CourseInfo;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.DataNode;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * <p>
 * A class defined for asynchronously loading the current courses discussions.
 * The discussions of each course are stored in the app state, keyed by course.
 * </p>
 */
class DiscussionsLoadTask extends TaskBase {
    /**
     * Supplies the course set key, the finishing check and the progress view. listScreen is the
     * one whose list is cleared and refreshed.
     */
    final CoursesDiscussionsScreen screen;
	
	private CoursesDiscussionsScreen listScreen;
	
	/**
	 * The order in which loaded discussions are sorted
	 */
	private String sortOrder;
	
	/**
	 * The base URL for querying discussions
	 */
	protected String baseUrl; 
	/**
	 * Always true as set by the constructor, so every request carries the current credentials.
	 */
	protected boolean useAuth;
	protected boolean adjustTime;  // whether to pass the cached time stamp of the request URL

	/**
	 * <p>
	 * Constructs a load task and initializes its member variables.
	 * </p>
	 * 
	 * @param parentScreen the screen from which the load task has been instantiated.
	 * @param discussionsScreen the screen whose list is refreshed.
	 * @param coursesUrl the base URL for querying discussions.
	 * @param bAdjustTime whether to pass the cached time stamp with each request.
	 */
	public DiscussionsLoadTask(CoursesDiscussionsScreen parentScreen, 
				CoursesDiscussionsScreen discussionsScreen,
				String coursesUrl, boolean bAdjustTime) {
		screen = parentScreen;
		baseUrl = coursesUrl;
		adjustTime = bAdjustTime;
		useAuth = true;
		listScreen = discussionsScreen;
		// Matched by sortDiscussions after removing spaces, ignoring case.
		sortOrder = "descending";
	}
	
   	/**
   	 * <p>
   	 * Fetch the discussions of each course in the screen's course set and store them,
   	 * sorted, in the app state. A course whose request fails keeps an empty list.
   	 * </p>
   	 */
   	private void getListItems() {
   		
   		DataNode jsonCoursesResponseString;
   		
   		String courses = screen.selectedTerm;

   		// With no key, or no set stored under it, nothing is fetched and courseDiscussions is left
   		// as it was.
   		if (!HttpUtil.isBlank(courses) && AppState.coursesByTerm.get(courses) != null) {
   			TreeSet coursesSet = (TreeSet) AppState.coursesByTerm.get(courses);
   			CourseInfo [] courseArray = (CourseInfo []) coursesSet.toArray(new CourseInfo[0]);
   			String requestUrl = null;

   			for (CourseInfo course : courseArray) {
   				String courseCode = course.getCourseCode();
   				if (HttpUtil.isBlank(courseCode) )
   					continue;

    			// For course code C and term T this gives baseUrl/C/discussions?termcode=T, with
    			// both values URL-encoded.
    			requestUrl = baseUrl + "/" + HttpUtil.urlEncode(courseCode) + "/discussions"
    					+ "?termcode=" + HttpUtil.urlEncode(course.getTermCode());
       			String cacheKey = course.getCourseCode();
       			if (HttpUtil.isBlank(cacheKey)) {
       				cacheKey = course.getCourseId();
       			}
       			if (HttpUtil.isBlank(cacheKey))
       				continue;

       			// An empty placeholder is stored before the request. A failed, missing or empty
       			// response therefore leaves an empty list, not entries from an earlier load.
       			AppState.courseDiscussions.put(cacheKey, new FeedEntry [0]);
       			
       			HttpRequest request = new HttpRequest(requestUrl);
		
       			if (useAuth) {
       				request.setCredentials(AuthProvider.getCurrent());
       			}
       			// Sends the isCached value for the URL only when adjustTime is set; otherwise it
       			// sends 0.
       			request.setMode( adjustTime ? isCached(request.getUrl()) : 0 );

       			// The timeout is three times the default, since one request is made per course in
       			// sequence.
       			NetworkResponse responseData
       					= NetworkRequestHelper.execute(request, Constants.DEFAULT_TIMEOUT * 3L);

       			if (responseData == null || responseData.hasError()) // skip missing or failed responses
       				continue;

       			jsonCoursesResponseString = responseData.getBody();

       			Entries courseListItems = Entries.parse(jsonCoursesResponseString);
       			if (courseListItems == null || courseListItems.getEntries().length < 1) 
       				continue;

       			FeedEntry [] discussions = courseListItems.getEntries();
				// The array is sorted in place before being stored under the course key.
				sortDiscussions(discussions);
       			AppState.courseDiscussions.put(cacheKey, discussions);
   			}
   		}
   	}


	 /**
	  * Sorts in place. A blank or unrecognized order leaves the array in server order.
	  * "descending" is tested before "ascending", so a value containing both takes the first
	  * branch.
	  */
	 protected void sortDiscussions(FeedEntry [] discussions) {
		 
		 if ( !HttpUtil.isBlank(sortOrder)) {
			 String sortStyle = sortOrder.replace(" ", "");
			 if (sortStyle.toLowerCase().contains("descending")
					 || sortStyle.toLowerCase().contains("newesttooldest") ) {
				 Arrays.sort(discussions, new DateTitleComparator());
			 }			 
			 else if (sortStyle.toLowerCase().contains("ascending")
					 || sortStyle.toLowerCase().contains("oldesttonewest") ) {
				 Arrays.sort(discussions, new AscendingDateTitleComparator());
			 }
		 }
	 }
	 

    //
    // TaskBase abstract methods:
    //
    
    /**
     * <p>
     * This is invoked on the background thread to actually fetch the new items from the server.
     * </p>
     * 
     * @return always null.
     */
    protected Object doInBackground(Object... objects) {
     	// Runs off the main thread and writes into AppState.courseDiscussions from there.
     	getListItems();    	 

    	return null;
    }

    /**
     * <p>
     * This should be invoked on the main thread by the system when the load task ends.
     * </p>
     * 
     * @param unused nothing.
     */
    protected void onPostExecute(Object unused) {

        // When the screen is finishing, no UI is touched and the refresh flag is left as
        // onPreExecute set it.
        if(screen.isFinishing() == false) {
        	listScreen.updateProgress(false);
        	listScreen.populateDiscussions();    
        }
    }
    
    protected void onPreExecute() { 
    	
        // Clear the list and add the just the progress screen. This will make the progress
        // display show up immediately so the user knows something is happening.
        listScreen.coursesContainer.removeAllViews();

        screen.emptyView.setVisibility(View.GONE);
        listScreen.coursesContainer.addView(screen.emptyView, 0);

        // Mark a refresh as in progress.
        listScreen.updateProgress(true);
        
        // Cleared on the main thread before the background fetch starts.
        AppState.loadedItems.clear();
    }
}
