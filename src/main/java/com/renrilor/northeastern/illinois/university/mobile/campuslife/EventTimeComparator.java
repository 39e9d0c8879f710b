package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

import com.school.model.EventItem;

/**
 * This class implements java.util.Comparator: it is responsible for
 * ordering event items by start time, then items with a zero end
 * time last, and then by title (getTermName).
 */
public class EventTimeComparator implements Comparator {

	private int compareFields(final EventItem item1, final EventItem item2) {		
		long diff = item1.getStartTime() - item2.getStartTime();
		// Takes the sign of the long difference rather than casting it, since a difference outside
		// int range would be truncated.
		int retval = diff > 0 ? 1 : (diff < 0 ? -1 : 0);

		if(retval == 0)
		{
			// When start times are equal, an item whose end time is 0 sorts after an item with a
			// set end time.
			int item1Missing = item1.getEndTime() == 0 ? 1 : 0;
			int item2Missing = item2.getEndTime() == 0 ? 1 : 0;
			if(item1Missing == item2Missing) {
				retval = 0;
			} else {
				retval = item1Missing > item2Missing ? 1 : -1;
			}
			if(retval == 0) {
				// The final tiebreak is term name, ignoring case, with null treated as "0000".
				String item1ComparisonString = item1.getTermName();
				item1ComparisonString = (item1ComparisonString == null ? "0000" : item1ComparisonString);
				String item2ComparisonString = item2.getTermName();
				item2ComparisonString = (item2ComparisonString == null ? "0000" : item2ComparisonString);
				retval = item1ComparisonString.compareToIgnoreCase(item2ComparisonString);
			}
		}
		return retval;
	}

	public int compareEvents(EventItem item1, EventItem item2) {		
		return compareFields(item1, item2);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareEvents((EventItem)lhs, (EventItem)rhs);
	}
}
