/*
 * Orders DiningHall objects by name, ignoring case; compare casts both arguments, so anything else
 * throws ClassCastException.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

import com.school.model.DiningHall;

/**
 * This class compares dining hall instances by name.
 *
 */
public class NameComparator implements Comparator {

	public int compareByName(DiningHall dhall1, DiningHall dhall2)
	{
		String dhall1Name = dhall1.getName();
		// A null name compares as "0000", which sorts before names that start with a letter.
		dhall1Name = (dhall1Name == null ? "0000" : dhall1Name);
		String dhall2Ndme = dhall2.getName();
		dhall2Ndme = (dhall2Ndme == null ? "0000" : dhall2Ndme);
		int result = dhall1Name.compareToIgnoreCase(dhall2Ndme);
		return result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((DiningHall)lhs, (DiningHall)rhs);
	}
}
