package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Holds one shared listener, so start and stop calls must pair up across the whole app.
 */
public class LocationHelper {

	/**
	 * Overwritten by each start call; stop removes only the listener stored here.
	 */
	private static LocationListener locationListener = null;
	
	/**
	 * Start listening for network location changes.
	 */
	public static void startLocationUpdates(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Define a listener that responds to location updates
			locationListener = new LocationUpdateListener();
			if (locationManager != null && locationListener != null) {
				// Network provider only, with an update at most every 120000 ms (two minutes) and
				// no minimum distance.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 120000, 0, locationListener);
			}
		} catch (IllegalArgumentException e) {
			// If provider is null, can cause this error, or unlikely the device does not have on onboard networkProvider
		} catch (RuntimeException e) {
			// Maybe caused by : No providers at all are available to track device location.
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Determines whether the new Location fix is more accurate than the old one.
	 */
	protected static boolean isBetterLocation(Location loc1, Location loc2) {
		
		// loc1 is the new fix and loc2 the current one; true means loc1 should replace loc2, and a
		// null loc2 always gives true.
		boolean retVal = false;
		
		if (loc2 == null) {
			// If we don't currently have a location, just use the new one.
			retVal = true;
		} else {
			// Fixes more than two minutes apart are judged on time alone; e.g. a delta of 130000
			// ms counts as significantly newer.
			final int TWO_MINUTES = 1000 * 60 * 2;
			// Check whether the new location fix is newer or older
			long timeDelta = loc1.getTime() - loc2.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;
			// If it's been more than two minutes since the current location, use
			// the new location because the user has likely moved.
			if (isSignificantlyNewer) {
				retVal = true;
				// If the new location is more than two minutes older, must be worse
			} else if (isSignificantlyOlder) {
				retVal = false;
			} else {
				
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (loc1.getAccuracy() - loc2.getAccuracy());
				// The metre difference is truncated to an int; e.g. 12.9 against 5.0 gives 7, so
				// the new fix is less accurate.
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// Beyond 200 the new fix is rejected even when it is newer and from the same
				// provider.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				
				/*
				 * Check whether the new location fix is from the same provider
				 * as the old location
				 */
				boolean isFromSameProvider = isSameProvider(loc1.getProvider(), loc2.getProvider());
				
				/*
				 * Determine location quality using a combination of timeliness
				 * and accuracy
				 */
				if (isMoreAccurate) {
					retVal = true;
				} else if (isNewer && !isLessAccurate) {
					retVal = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Checks whether two providers are the same
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	/**
	 * Call this when we no longer need location updates, or we will drain the
	 * battery.
	 */
	public static void stopLocationUpdates(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load the most recent location obtained by ANY app and stored in the device cache.
	 * 
	 * Note: there is no guarantee that this location will be useful, or recent.  
	 */
	public static void useLastKnownLocation(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				// The passive provider returns a cached fix without starting a provider; a null
				// result leaves the stored location unchanged.
				Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (location != null) {
		            AppState.setLocation(location);
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
