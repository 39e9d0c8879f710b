/*
 * Orders ConfigNode objects by their "title" string, ignoring case; a missing title compares as
 * "0000", which sorts before titles that start with a letter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

import com.school.model.ConfigNode;

public class TitleComparator implements Comparator {

	public int compareByTitle(ConfigNode node1, ConfigNode node2)
	{
		String node1Title = node1.getString("title");
		node1Title = (node1Title == null ? "0000" : node1Title);
		String node2Title = node2.getString("title");
		node2Title = (node2Title == null ? "0000" : node2Title);
		int result = node1Title.compareToIgnoreCase(node2Title);
		return result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTitle((ConfigNode)lhs, (ConfigNode)rhs);
	}
}
