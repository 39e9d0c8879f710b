package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.location.Location;
import android.location.LocationListener;

/**
 * Keeps the app's location (AppState.location) at the best fix the network provider reports,
 * as judged by LocationHelper.isBetterLocation.
 */
class LocationUpdateListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && LocationHelper.isBetterLocation(location, AppState.location)) {
			AppState.setLocation(location);
		}
	}
}
