/*
 * Once the term list loads, the term whose date range covers the current time is stored in
 * AppState.currentTerm. SideBarInstitutionDetailsTask is then started for the same URL.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermListTask;
import com.school.model.Term;

public class CurrentTermTask extends TermListTask {		
		final SideBarActivity activity;
		/**
		 * Holds purl so it can be handed on to the details task.
		 */
		String sessionId;
		public CurrentTermTask(SideBarActivity activity, String purl, boolean forceLoad) {
			super(purl, forceLoad);
			this.activity = activity;
			this.sessionId = purl;
		}
		
			
		protected void onTermsLoaded(Term [] terms) {
			// A null or empty list leaves AppState.currentTerm unchanged, but the details task
			// still starts.
			if(terms != null && terms.length > 0) {
				
				Term term = null;
				int current = 0;
				for (; current < terms.length; ++current) {
					term = terms[current];
					long startDate = term.getTermBeginDate();
					long endDate = term.getTermEndDate();
					long now = System.currentTimeMillis();
					
					// The start must be strictly before now and the end at or after now, and the
					// first match wins. For example, for terms [ended, current, future] the loop
					// stops at index 1.
					if(startDate < now && endDate >= now) {
						//found, now break and remember this term
						break;
					}					
				}
				// When no term matches, the loop ends at terms.length and the first term is used.
				if (current >= terms.length)
					current = 0;
				
				AppState.currentTerm = terms[current];
			}
			
			SideBarInstitutionDetailsTask detailsTask = new SideBarInstitutionDetailsTask(activity, sessionId);
			detailsTask.execute();			
		}

		@Override
		protected void onPostExecute(Object result) {
			onTermsLoaded((Term[])result);
		}
		
	}
