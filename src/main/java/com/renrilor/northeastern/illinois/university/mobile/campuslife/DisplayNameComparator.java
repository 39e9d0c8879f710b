package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

import com.net.http.util.HttpUtil;
import com.school.model.DirectoryEntry;

/**
 * This class implements java.util.Comparator: it is responsible for
 * ordering directory entries by their display name, or by first and
 * last name when no display name is set.
 */
public class DisplayNameComparator implements Comparator {

	/**
	 * Builds the sort key from the display name, or from "first last" when the display name is
	 * blank. Null parts become "0000": no first name and last name "B" gives the key "0000 B".
	 */
	private String displayKey(final DirectoryEntry ent) {
		String displayName = ent.getDisplayName();
		if(HttpUtil.isBlank(displayName)) {
			String firstName = ent.getFirstName();
			firstName = (firstName == null ? "0000" : firstName);
			String lastName = ent.getLastName();
			lastName = (lastName == null ? "0000" : lastName);
			displayName = firstName + " " + lastName;
		}
		return displayName;
	}

	public int compareDisplay(DirectoryEntry entry1, DirectoryEntry entry2) {
		final String leftName = displayKey(entry1);
		final String rightName = displayKey(entry2);
		// Case is ignored, so keys that differ only in case tie.
		final int result = leftName.compareToIgnoreCase(rightName);
		return result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareDisplay((DirectoryEntry)lhs, (DirectoryEntry)rhs);
	}
}
