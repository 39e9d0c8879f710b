/*
 * Holds one admissions entry's title, description, labels, count and expanded flag for its screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

class AdmissionsItem
{
	String title;
	String description;
	boolean expanded;
	String[] labels;
	int count;
	final TabletAdmissionsScreen screen;
	
	AdmissionsItem(TabletAdmissionsScreen scrn)
	{
		screen = scrn;
	}
}
