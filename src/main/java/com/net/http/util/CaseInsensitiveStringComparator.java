/*
 * Orders strings by comparing their lower-cased forms. For example, "apple" sorts before "Banana"
 * because 'a' is compared against 'b', not against 'B'. A null on either side compares as equal,
 * giving 0.
 */
package com.net.http.util;

import java.util.Comparator;

/**
 * Comparator for strings with case insensitive logic.
 */

class CaseInsensitiveStringComparator implements Comparator {

	//--------------------------------------------------------------------------
	CaseInsensitiveStringComparator() {
	}

	//--------------------------------------------------------------------------
	@Override
	public int compare(Object o1, Object o2) {
		String s1, s2;
		int ret = 0;

		if (o1 != null && o2 != null) {
			// A non-String argument throws ClassCastException here.
			s1 = (String) o1;
			s2 = (String) o2;

			if (s1 != null && s2 != null)
				ret = s1.toLowerCase().compareTo(s2.toLowerCase());
		}

		return ret;
	}

}
