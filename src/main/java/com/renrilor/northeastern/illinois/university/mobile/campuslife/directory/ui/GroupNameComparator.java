/*
 * Orders sidebar group names case-insensitively and moves the notification group ahead of groups
 * whose names start with a letter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Comparator;

public class GroupNameComparator implements Comparator
{
	public int compareNames(String group1, String group2) 
	{ 
		// The notification title is compared as "0000", which sorts before "Academics" and every
		// other name that starts with a letter.
		if(group1.equalsIgnoreCase(SideBarActivity.notificationTitle))
			group1 = "0000";
		
		if(group2.equalsIgnoreCase(SideBarActivity.notificationTitle))
			group2 = "0000";
		
		return group1.compareToIgnoreCase(group2);
	}

    @Override
    public int compare(Object obj1, Object obj2) 
    { 
    	// Arguments that are not Strings throw ClassCastException here.
    	String group1 = (String) obj1; 
    	String group2 = (String) obj2;
    	return compareNames(group1, group2); 
    } 
}
