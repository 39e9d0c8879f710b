package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.LinkedHashMap;

/**
 * Pager adapter that supplies the dashboard's section fragments.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {
	final DashboardScreen dashboardScreen;

	private final String[] titles;
	private LinkedHashMap fragments = new LinkedHashMap();

	public DashboardPagerAdapter(DashboardScreen dashboardScreen,
			FragmentManager fm) {
		super(fm);

		this.dashboardScreen = dashboardScreen;

		// Titles are copied once, so page count and order follow sectionTitles as it was at
		// construction.
		titles = (String[]) dashboardScreen.sectionTitles.toArray(new String[0]);
	}

	/*
	 * The getItem() method returns the Fragment at each position, creating it
	 * on first use and caching it by section title.
	 */
	@Override
	public Fragment getItem(int position) {
		// Only positions 0 to 3 are handled, and any other position returns null. Each fragment is
		// created once per title and then reused from the fragments map.
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (fragments.containsKey(titles[0])) {
				fragment = (Fragment) fragments.get(titles[0]);
			} else {
				fragment = createFragment(titles[0]);
				fragments.put(titles[0], fragment);
			}
			break;
		case 1:
			if (fragments.containsKey(titles[1])) {
				fragment = (Fragment) fragments.get(titles[1]);
			} else {
				fragment = createFragment(titles[1]);
				fragments.put(titles[1], fragment);
			}
			break;
		case 2:
			if (fragments.containsKey(titles[2])) {
				fragment = (Fragment) fragments.get(titles[2]);
			} else {
				fragment = createFragment(titles[2]);
				fragments.put(titles[2], fragment);
			}
			break;
		case 3:
			if (fragments.containsKey(titles[3])) {
				fragment = (Fragment) fragments.get(titles[3]);
			} else {
				fragment = createFragment(titles[3]);
				fragments.put(titles[3], fragment);
			}
			break;
		}
		return fragment;
	}

	/**
	 * Titles are matched case-insensitively against the news, events, videos and sports strings. A
	 * title that matches none of them yields null.
	 */
	private Fragment createFragment(String title) {
		Fragment fragment = null;
		// Instance a fragment per tab and pass down parameters
		if (title.equalsIgnoreCase(dashboardScreen.getString(R.string.news))) {
			fragment = DashboardNewsFragment.newInstance(
					null,
					0,
					"descending",
					false,
					false,
					dashboardScreen.newsWindowDays);
		} else if (title.equalsIgnoreCase(dashboardScreen
				.getString(R.string.events))) {
			// Events list oldest first. News, videos and sports list in their module's sortType,
			// each with its own window in days.
			fragment = DashboardEventsFragment.newInstance(
					null,
					0,
					"ascending",
					false,
					false,
					dashboardScreen.defaultWindowDays);
		} else if (title.equalsIgnoreCase(dashboardScreen.getString(R.string.videos))) {
			fragment = DashboardVideosFragment.newInstance(
					null,
					0,
					"descending",
					false,
					false,
					dashboardScreen.videosWindowDays);
		} else if (title.equalsIgnoreCase(dashboardScreen.getString(R.string.sports))) {
			fragment = DashboardSportsFragment.newInstance(
					null,
					0,
					"descending",
					false,
					false,
					dashboardScreen.sportsWindowDays);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Uses the titleOverrides entry for the title when there is one, otherwise the title
		// itself.
		return (dashboardScreen.titleOverrides != null && dashboardScreen.titleOverrides
				.get(titles[position]) != null) ? (CharSequence) dashboardScreen.titleOverrides
				.get(titles[position]) : titles[position];
	}

}
