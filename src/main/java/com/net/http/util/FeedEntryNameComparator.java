/*
 * Orders FeedEntry objects by lower-cased name. A null entry or a null name on either side makes
 * the pair compare as equal, giving 0.
 */
package com.net.http.util;

import com.school.model.FeedEntry;

import java.util.Comparator;

/**
 * Comparator for FeedEntry.
 */

class FeedEntryNameComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		FeedEntry eventItem1, eventItem2;
		String s1, s2;
		int result = 0;

		// Casting null succeeds, so null entries reach the check below, but any other type throws
		// ClassCastException.
		eventItem1 = (FeedEntry) first;
		eventItem2 = (FeedEntry) second;

		if (eventItem1 != null && eventItem2 != null) {
			s1 = eventItem1.getName();
			s2 = eventItem2.getName();

			if (s1 != null && s2 != null)
				result = s1.toLowerCase().compareTo(s2.toLowerCase());
		}

		return result;
	}

}
