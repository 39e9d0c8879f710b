/*
 * After the inherited careers task completes, copies the code and description of every entry in
 * the course set for the screen's term into EnrollmentScreen.termCache. The Map result is not
 * read; the data comes from AppState.courseSets.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class LoadEnrollmentsTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.AcademicCareersTask {
	private EnrollmentScreen screen;
	private String term;
	
	public LoadEnrollmentsTask(EnrollmentScreen screen, String serverUrl, String username, String careerCode, boolean forceRefresh) {
		super(serverUrl, username, careerCode, forceRefresh);
		this.screen = screen;
		this.term = careerCode;
	}

	protected void onTermsLoaded(Map data) {
		if(!com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.courseSets.isEmpty()) {
			// The screen's termId takes precedence; the current term's number is used only when
			// termId is null.
			String currTerm = screen.termId != null ? screen.termId : com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.currentTerm.getTermNo();
			TreeSet<com.school.model.CodeDescription> terms = (TreeSet<com.school.model.CodeDescription>) com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.courseSets.get(currTerm);
			// If that term has no course set, termCache is left untouched. Entries whose code is
			// already present are overwritten by put.
			if(terms != null) {
		        Iterator iterator = terms.iterator();
		        while(iterator.hasNext()) {
		        	com.school.model.CodeDescription cd = (com.school.model.CodeDescription)iterator.next();
		            EnrollmentScreen.termCache.put(cd.getCode(), cd.getDescription());
		        }
			}
		}	    	
	}
		
	protected void onPostExecute(Object result) {
		onTermsLoaded((Map) result);
	}
}
