/*
 * Supplies the dashboard's preview pages as fragments, one for each tag in
 * TabletDashboardScreen.dashboardTags as taken when the adapter is built. getItem creates a page's
 * fragment through createFragment on first request and caches it by tag. getPageTitle maps each
 * tag to a display title through the screen's sectionTitles. The page-change callbacks do nothing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardEventsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardNewsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardSportsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardVideosFragment;

import java.util.LinkedHashMap;

/**
 * Pager adapter for the dashboard preview panes
 * 
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	
	/**
	 * Copied once at construction, so later changes to dashboardTags do not change the page count
	 * or order.
	 */
	private final String[] tabTitles = (String[]) TabletDashboardScreen.dashboardTags.toArray(new String[0]);
	/**
	 * Tag-to-fragment cache. A null result is cached too, so an unmatched tag keeps returning
	 * null.
	 */
	private LinkedHashMap fragments = new LinkedHashMap();
	 
	final TabletDashboardScreen screen;
	
	public DashboardPagerAdapter(final TabletDashboardScreen screen, final FragmentManager fm) {
		super(fm);
		this.screen = screen;

	}
	
	private Fragment createFragment(final String tag) {
		Fragment frag = null;
		// A zero row count is replaced by 3 in the shared static field, and that value then
		// applies to every later fragment.
		if (TabletDashboardScreen.expandedTitleCount == 0) {
			TabletDashboardScreen.expandedTitleCount = 3;
		}
		// Tags are matched against string resources ignoring case, and a tag matching none of the
		// four gives null.
		if (tag.equalsIgnoreCase(this.screen.getString(R.string.news))) {
			// News, videos and sports are loaded descending and listed by sortType; events ascending.
			frag = DashboardNewsFragment.newInstance(null, TabletDashboardScreen.expandedTitleCount
					, "descending", false, false, this.screen.newsWindowDays);

		} else if (tag.equalsIgnoreCase(this.screen.getString(R.string.events))) {
			// Events is the only page whose window comes from a library constant rather than a
			// screen field.
			frag =  DashboardEventsFragment.newInstance(null, TabletDashboardScreen.expandedTitleCount
					, "ascending", false, false, com.norsarix.loader.Constants.eventsWindowDays);
		}	else if (tag.equalsIgnoreCase(this.screen.getString(R.string.videos))) {
			frag =  DashboardVideosFragment.newInstance(null, TabletDashboardScreen.expandedTitleCount
					, "descending", false, false, this.screen.videosWindowDays);
		}	else if (tag.equalsIgnoreCase(this.screen.getString(R.string.sports))) {
			frag = DashboardSportsFragment.newInstance(null, TabletDashboardScreen.expandedTitleCount
					, "descending", false, false, this.screen.sportsWindowDays);
		}
		
		return frag;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public int getCount() {
		return this.tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment frag = null;
		// Only positions 0 to 3 are handled; a higher position returns null even when
		// dashboardTags has more entries.
		switch (position) {
		
			case 0:
				// Each case looks up the fragment for its tag, or creates and stores it, in the
				// same way.
				if (this.fragments.containsKey(this.tabTitles[0])) {
					frag = (Fragment) this.fragments.get(tabTitles[0]);

				} else {
					frag = this.createFragment(this.tabTitles[0]);
					this.fragments.put(this.tabTitles[0], frag);
				}  

				break;
			case 1:
				if (this.fragments.containsKey(this.tabTitles[1])) {
					frag = (Fragment) this.fragments.get(tabTitles[1]);

				} else {
					frag = this.createFragment(this.tabTitles[1]);
					this.fragments.put(this.tabTitles[1], frag);
				}  

				break;
			case 2:
				if (this.fragments.containsKey(this.tabTitles[2])) {
					frag = (Fragment) this.fragments.get(tabTitles[2]);

				} else {
					frag = this.createFragment(this.tabTitles[2]);
					this.fragments.put(this.tabTitles[2], frag);
				}  

				break;
			case 3:
				if (this.fragments.containsKey(this.tabTitles[3])) {
					frag = (Fragment) this.fragments.get(tabTitles[3]);

				} else {
					frag = this.createFragment(this.tabTitles[3]);
					this.fragments.put(this.tabTitles[3], frag);
				}  

				break;
		}  
		

		
		return frag;
		
	}
	
	@Override
	public CharSequence getPageTitle(final int position) {
		// Falls back to the raw tag when the screen has no title map or no title for that tag,
		// e.g. a tag with no sectionTitles entry is shown as the tag itself.
		return this.screen.sectionTitles == null || this.screen.sectionTitles.get(this.tabTitles[position]) == null 
			? this.tabTitles[position] : (CharSequence)this.screen.sectionTitles.get(this.tabTitles[position]);
	}

}
