/*
 * After institution details load, registers the sidebar activity for push notifications and marks
 * the details as loaded in AppState.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.InstitutionDetailsTask;
import com.school.model.Institution;

public class SideBarInstitutionDetailsTask extends InstitutionDetailsTask {		
	final SideBarActivity activity;
	
	public SideBarInstitutionDetailsTask(SideBarActivity activity, String porg) {
		super(porg);
		this.activity = activity;
	}

		
		/**
		 * Runs whether or not an Institution was returned.
		 */
		protected void onLoaded(Institution p) {
			activity.registerPushNotifications();
			AppState.institutionDetailsLoaded = true;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onLoaded((Institution)result);
		}
	}
