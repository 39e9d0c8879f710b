/*
 * Each section on the page gets a waitlistCode int of 0 or 1 computed from its enrollment and
 * waitlist counts, and the sections come back as a list that is never null. The server's paging
 * fields are parsed and logged, and the total is kept on the instance along with pageCount. At the
 * end, the total falls back to the list size when the server gave none. Errors and timeouts are
 * logged with the base URL.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.util.Log;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of search results by posting AppState.searchParams. The server's total
 * count is recorded in totalResults.
 */
public class SearchTask extends TaskBase {
	protected String baseUrl;
	protected boolean openOnly;
	/**
	 * Holds the number of sections in the last parsed reply, and stays 0 when no reply was parsed.
	 */
	protected int pageCount;   
	private int maxResults = 300;
	private int pageLimit = 30; 
	/**
	 * Overwritten from the reply, then adjusted at the end of fetchSearchPage, so it is 0 only
	 * when the list is empty.
	 */
	protected  int totalResults = 0; // total number of records found
	protected int resultCount = 0;
	private int pageNumber = 1;
	
	/**
	 * The page number goes into the query unchanged, so page 3 requests /search?page=3.
	 */
	public SearchTask(String baseUrl, boolean openOnly,int pageNumber) {
		this.baseUrl = baseUrl;
		this.openOnly = openOnly;
		pageCount =0;
		this.pageNumber = pageNumber;
	}
	
	protected List fetchSearchPage(Object... params) {
		List searchResults = new ArrayList();
		// Without search criteria or a base URL no request is sent, and an empty list is returned
		// with totalResults left at 0.
		if (AppState.searchParams != null && !HttpUtil.isBlank(baseUrl)) {
				String uri = baseUrl.trim() + "/search?page="+ pageNumber;
			 
				HttpRequest req = new HttpRequest(uri.trim(), AuthProvider.getInstance());
				req.setBodyType(1);
				req.setMode(2);
				req.setState(2009);
				// The body is the shared AppState.searchParams at the moment the task runs, so
				// those criteria must already be set.
				req.setBody(AppState.searchParams);
				
				NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 3L);
				if(nvp!= null) 
				{
					if (!nvp.hasError()) 
					{
						ClassList classList = ClassList.from(nvp.getValue());
						// Blank paging fields count as 0. A non-numeric value makes
						// Integer.parseInt throw NumberFormatException, which this method does not
						// catch.
						String strTotal =(String)classList.parseTable("total");
						int iTotal =0;
						if(!HttpUtil.isBlank(strTotal)) 
						{
							iTotal = Integer.parseInt(strTotal);
						}
						
						String strStart =(String)classList.parseTable("start");
						int iStart = 0;
						if(!HttpUtil.isBlank(strStart)) 
						{
							iStart = Integer.parseInt(strStart);	
						}
						String strEnd =(String)classList.parseTable("end");
						int iEnd = 0;
						if(!HttpUtil.isBlank(strEnd)) 
						{
							iEnd = Integer.parseInt(strEnd);	
						}
						String strNextPage = (String)classList.parseTable("nextPage");
						int iNextPage = 0;
						if(!HttpUtil.isBlank(strNextPage)) 
						{
							iNextPage = Integer.parseInt(strNextPage);	
						}


						Log.e(" Search Enr ", " sTotal "+strTotal + " sStart "+strStart+" sEnd "+strEnd +" sNextPage "+ strNextPage);
						totalResults = iTotal;
						
						ClassSection[] classes = classList.getClasses();
						pageCount = classes.length;
						for (ClassSection classSection : classes) 
						{ 
							String  classType = classSection.getClassType(); 
							String  classStatus = classSection.getClassStatus();
							String totalEnrollment= classSection.getEnrollmentTotal();
							String enrollmentCap =classSection.getEnrollmentCap();
							String totalWaitlist = classSection.getWaitListTotal();
							String waitlistCap = classSection.getWaitListCap();
							
							 
							int iTotalEnrollment = 0;
							int iEnrollmentCap = 0;
							int iWaitlist = 0;
							int iWaitlistCap = 0;
							
							if(!HttpUtil.isBlank(totalEnrollment)) iTotalEnrollment= Integer.parseInt(totalEnrollment);
							if(!HttpUtil.isBlank(enrollmentCap)) iEnrollmentCap= Integer.parseInt(enrollmentCap);
							if(!HttpUtil.isBlank(totalWaitlist)) iWaitlist= Integer.parseInt(totalWaitlist);
							if(!HttpUtil.isBlank(waitlistCap)) iWaitlistCap= Integer.parseInt(waitlistCap);
							// The first branch requires enrollment at or above its cap and the
							// waitlist at or above its cap. So 30/30 with waitlist 10/10 gives 0,
							// 30/30 with 5/10 gives 1, 20/30 with 0/10 also gives 1, and 20/30
							// with 0/0 gives 0.
							if (iTotalEnrollment >= iEnrollmentCap && (iTotalEnrollment < iEnrollmentCap || iWaitlist >= iWaitlistCap))
							{
								// closed
								classSection.setInt("waitilistCode",0);
							}
							else if (iWaitlist < iWaitlistCap)
							{
								// waitlisted
								classSection.setInt("waitilistCode",1);
							}
							else
							{
								// open
								classSection.setInt("waitilistCode",0);
							}
							searchResults.add(classSection);
						}
				
					} else  { 
								Logger.error("Error: " + nvp.getMessage() + "\nFrom: " + baseUrl);
					} 
					
				}
				else
				{ 
							Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
				}
			}

			 
		// If the sizes differ while the total equals pageCount, the total is replaced by the list
		// size.
		if (pageCount != searchResults.size() && totalResults == pageCount) {
			totalResults= searchResults.size();
			
		}

		// This covers a total that is blank or "0", and also a failed request. For example, 12
		// sections with no total give 12, and a failure gives 0.
		if( totalResults == 0)
		{
			totalResults = searchResults.size();
		}
		return searchResults;
	}
	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchSearchPage(arg0);
	}
	 
}
