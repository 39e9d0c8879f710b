package com.renrilor.northeastern.illinois.university.mobile.campuslife;

/**
 * Used as timestamp for app's start/reference time
 */
public class AppClock {
	
	/**
	 * Set once on class load; stands in for unparseable due dates.
	 */
	static long startTime = System.currentTimeMillis();

}
