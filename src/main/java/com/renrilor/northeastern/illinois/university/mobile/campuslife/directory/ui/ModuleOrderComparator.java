/*
 * Orders sidebar group names by their position in the home module's "moduleList" config, with the
 * notification group given index 0.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Comparator;

import com.school.model.ConfigNode;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;

public class ModuleOrderComparator implements Comparator
{
	/**
	 * Captured once in the constructor and null when the home module or its config is missing.
	 */
	private ConfigNode[] modules = null;
	public ModuleOrderComparator() {
        if (ContentLookup.homeModule != null) {
            ConfigNode config = ContentLookup.homeModule.getConfig();
            if (config != null)
                modules = config.getChildren("moduleList");                
            
        }
	}
	
	public int compareModules(String group1, String group2) 
	{ 
		// The notification title always gets index 0. Every other name is looked up with
		// SideBarActivity.indexOfCategory.
		int idx1 = group1.equalsIgnoreCase(SideBarActivity.notificationTitle) ? 0 : SideBarActivity.indexOfCategory(modules, group1); 
		int idx2 = group2.equalsIgnoreCase(SideBarActivity.notificationTitle) ? 0 : SideBarActivity.indexOfCategory(modules, group2); 
		
		// An explicit three-way comparison returns -1, 0 or 1 instead of subtracting the two
		// indexes.
		return idx1 == idx2 ? 0 : (idx1 < idx2 ? -1 : 1); 
	}

    @Override
    public int compare(Object obj1, Object obj2) 
    { 
    	String group1 = (String) obj1; 
    	String group2 = (String) obj2;
    	return compareModules(group1, group2); 
    } 
}
