/*
 * Orders DiningHall objects by lower-cased name. A null hall or a null name on either side makes
 * the pair compare as equal, giving 0.
 */
package com.net.http.util;

import com.school.model.DiningHall;

import java.util.Comparator;

/**
 * Comparator for DiningHall objects.
 */

class DiningHallNameComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		DiningHall hall1, hall2;
		String s1, s2;
		int result = 0;

		// Casting null succeeds, so the check below catches null halls, but a non-DiningHall
		// argument throws ClassCastException.
		hall1 = (DiningHall) first;
		hall2 = (DiningHall) second;

		if (hall1 != null && hall2 != null) {
			s1 = hall1.getName();
			s2 = hall2.getName();

			if (s1 != null && s2 != null)
				result = s1.toLowerCase().compareTo(s2.toLowerCase());
		}

		return result;
	}

}
