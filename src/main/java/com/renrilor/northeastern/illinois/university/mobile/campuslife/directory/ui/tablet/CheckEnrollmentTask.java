/*
 * Runs the inherited campus-list request as a login check. When its result arrives, it opens the
 * tablet enrollment screen's login screen if that screen requires authentication and no password
 * is stored; otherwise nothing happens.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.Campus;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CampusListTask;

public class CheckEnrollmentTask extends CampusListTask {


	final TabletEnrollmentScreen screen;

	public CheckEnrollmentTask( TabletEnrollmentScreen enrollmentScreen, String baseUrl, String authName )
	{
		super(baseUrl, authName);
		this.screen = enrollmentScreen;
	}

	protected void showLoginIfNoPassword(Campus[] campuses) {
		if ( screen.requiresAuthentication
				&& HttpUtil.isBlank( PreferenceStore.getInstance().get( IntentExtras.authPassword )))
		{	
			screen.showLoginScreen();
		}	

	}


	@Override
	protected void onPostExecute(Object result) {
		// The result is cast to a Campus array, but only the authentication flag and the stored
		// password decide the outcome.
		showLoginIfNoPassword( ( Campus[])result );
	}

}
