/*
 * Orders EventItem objects by ascending count and breaks ties by lower-cased name. If either name
 * is null, a tie stays at 0.
 */
package com.net.http.util;

import com.school.model.EventItem;

import java.util.Comparator;

/**
 * Comparator for EventItems using count and name fields.
 */

class CountThenNameComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		EventItem event1, event2;
		String s1, s2;
		int result = 0;

		// Both arguments must be non-null EventItem instances, because a null item reaches
		// getCount and throws NullPointerException.
		event1 = (EventItem) first;
		event2 = (EventItem) second;

		if (event1.getCount() > event2.getCount()) {
			result = 1;
		} else if (event1.getCount() < event2.getCount()) {
			result = -1;
		} else {
			s1 = event1.getName();
			s2 = event2.getName();

			if (s1 != null && s2 != null)
				result = s1.toLowerCase().compareTo(s2.toLowerCase());
		}

		return result;
	}

}
