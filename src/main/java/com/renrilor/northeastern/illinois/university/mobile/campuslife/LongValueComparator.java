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
	public int compareByValue(String str1, String str2)
	{		
		long l1 = (Long) AppState.labelTimes.get(str1);
		long l2 = (Long) AppState.labelTimes.get(str2);
		// Equal values return 0, so ties are reported.
		if(l2 > l1) {
			return -1;
		} else if(l2 < l1) {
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
