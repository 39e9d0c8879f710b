/*
 * Sorts code descriptions alphabetically, ignoring case, with a null description replaced by
 * "0000" so that compareToIgnoreCase never receives null.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.CodeDescription;

import java.util.Comparator;

public class ItemNameComparator implements Comparator {

	public int compareByName(CodeDescription o1, CodeDescription o2) {
		int retVal = 0;
		String s1 = o1.getDescription() == null ? "0000" : o1.getDescription();
		String s2 = o2.getDescription() == null ? "0000" : o2.getDescription();
		retVal = s1.compareToIgnoreCase(s2);
		return retVal;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((CodeDescription) o1, (CodeDescription) o2);
	}
}
