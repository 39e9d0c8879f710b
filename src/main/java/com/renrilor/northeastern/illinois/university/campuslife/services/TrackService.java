/*
 * Started by SetupAlarm's daily alarm to call the Tracker and record when it ran. The work runs
 * only when AppContext is ready, and the service always stops itself afterwards.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.net.http.app.AppContext;
import com.school.model.AuthProvider;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;

public class TrackService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	  public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			Log.e(" TrackService ", " running daily Task  ");	
					
			if (AppContext.isReady()){
				AuthProvider pv = AuthProvider.getInstance();
				// With no auth token, the user ID comes from the decrypted stored name.
				if (HttpUtil.isBlank(pv.getToken()))
					pv.setUserId(LoginTask.decryptCredential(IntentExtras.authName));
					
				Tracker.getInstance().trackEvent(null, null, true);
				// Written only if the tracker call returns normally; SetupAlarm.computeDelay reads
				// it to time the first daily run.
				AppState.setValue(IntentExtras.flushTrackTimestamp, Long.toString(System.currentTimeMillis()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	

		// The work above is synchronous, so stopping here ends the service once it is done.
		stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}	

}
