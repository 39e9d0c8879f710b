/*
 * Serves one CoursesFragment per code in courseCodes, where each code is also looked up as a key
 * of AppState.coursesByTerm. Page titles are worked out once in the constructor from the first
 * section's "SectionTermDescription" attribute, with the code as the fallback. Fragments are
 * created lazily in getItem and kept in a map by code. refreshPage and reloadPage therefore reach
 * a page only after it has been created, and only while it is added and visible.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.CourseInfo;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

public class CoursesPagerAdapter extends FragmentPagerAdapter 
{  	 
	final CoursesScreen screen;
    /**
     * Keyed by code, so two equal codes share one fragment.
     */
    private LinkedHashMap fragments = new LinkedHashMap();
	String[] courseCodes;
	String[] sectionTitles;
	
	public CoursesPagerAdapter(final CoursesScreen screen, final FragmentManager fm, String[] courseCodes)
	{
		super(fm);
		this.screen = screen;
		this.courseCodes = courseCodes;
		
		int length = courseCodes.length;
		List titles = new ArrayList();
		String code = null;
		if (length > 0)
		{
		  for (int i = 0; i < length; i++)
		  {
			code = courseCodes[i];
			//only care if we have data
			if (!HttpUtil.isBlank(code) && AppState.coursesByTerm.get(code) != null)
			{
			  TreeSet sections = (TreeSet) AppState.coursesByTerm.get(code);
		      CourseInfo section = (CourseInfo)sections.first();
		      //put something together for the title
		      String title = (section == null || HttpUtil.isBlank(section.getAttribute("SectionTermDescription"))) ? code : section.getAttribute("SectionTermDescription");
		      titles.add(title);

			}
			else
			{
			  titles.add(code);
			}
	      }
	      // Codes without data use the code as their title, so sectionTitles lines up with
	      // courseCodes, or stays null. Positions past its end fall back to the code.
	      if (!titles.isEmpty())
	      {
	        sectionTitles = (String[])titles.toArray(new String[0]);
	      }
      }
	}
	
	public void refreshPage(int position) 
	{
	  try
	  {
	    // A position outside courseCodes throws, and the catch below prints the exception instead
	    // of passing it on.
	    if (fragments.containsKey(courseCodes[position])) 
	    {
	      CoursesFragment fragment = (CoursesFragment)fragments.get(courseCodes[position]);
	      if (fragment != null && fragment.isAdded() && fragment.isVisible())
	      {
    	    fragment.refreshAdapter();
	      }
	    }
	  }
	  catch (Exception ex)
	  {
		ex.printStackTrace();
	  }
	}
	
	public void reloadPage(int position) 
	{
	  try
	  {
		if (fragments.containsKey(courseCodes[position])) 
        {
          CoursesFragment fragment = (CoursesFragment)fragments.get(courseCodes[position]);
          if (fragment != null && fragment.isAdded() && fragment.isVisible())
          {
        	fragment.openBookstore();
        	//always refresh the title
        	screen.refreshTitle();
          }
        }
	  }
	  catch (Exception ex)
	  {
		ex.printStackTrace();
	  }
	}
	
	@Override
	public int getCount() 
	{
		return(courseCodes.length);
	}
	
	@Override
	public Fragment getItem(final int position)
	{
		Fragment fragment = null;
		
		// FragmentPagerAdapter normally asks for pages it does not already hold; the map keeps a
		// repeat call from creating a second fragment.
		if (fragments.containsKey(courseCodes[position])) 
        {
          fragment = (Fragment)fragments.get(courseCodes[position]);
        }
		else
		{
          fragment = CoursesFragment.newInstance(courseCodes[position], 
        		(sectionTitles != null && sectionTitles.length > position) ? sectionTitles[position] : courseCodes[position], screen.useBookstoreSelection);
          fragments.put(courseCodes[position], fragment);
		}
		
		return(fragment);
	}
	   
    @Override
    public CharSequence getPageTitle(int position) 
    {
        return((sectionTitles != null && sectionTitles.length > position) ? sectionTitles[position] : courseCodes[position]);
    }
}
