/*
 * Orders institution ids by the fullName of their nodes in screen.institutions, ignoring case; the
 * ids arrive as Objects and are cast to String.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Comparator;

import com.school.model.ConfigNode;

class InstitutionComparator implements Comparator {
	final SettingsScreen screen;
	
	InstitutionComparator(SettingsScreen settingsScreen)
	{
		this.screen = settingsScreen;
	}
	
	public int compareInstitutions(String firstId,String secondId)
	{
		ConfigNode firstNode = screen.institutions.getChild(firstId);
		ConfigNode secondNode = screen.institutions.getChild(secondId);
		String firstName = firstNode.getString("fullName");
		String secondName = secondNode.getString("fullName");
		// A missing name becomes "0000", so it sorts before names that start with a letter:
		// comparing "0000" to "Alpha" puts '0' against 'a' and gives a negative result.
		firstName= firstName==null?"0000":firstName;
		secondName = secondName==null?"0000":secondName;
		return firstName.compareToIgnoreCase(secondName);
		
	}
	
	public int compare(Object object1, Object object2) {
		return compareInstitutions((String)object1,(String)object2);
	}
	
}
