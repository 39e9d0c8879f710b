package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

/**
 * This class implements java.util.Comparator: it orders keys by the
 * long value stored for them in AppState.labelTimes, higher values first.
 */
public class LongValueComparator implements Comparator {

	/**
	 * Both keys must have a Long in AppState.labelTimes, or unboxing throws NullPointerException.
	 * The key with the smaller stored value sorts first.
	 */
	public int compareByValue(String firstLabel, String secondLabel)
	{		
		long firstTime = (Long) AppState.labelTimes.get(firstLabel);
		long secondTime = (Long) AppState.labelTimes.get(secondLabel);
		// Equal values return 0, so ties are reported.
		if(secondTime > firstTime) {
			return -1;
		} else if(secondTime < firstTime) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByValue((String)lhs, (String)rhs);
	}
}
