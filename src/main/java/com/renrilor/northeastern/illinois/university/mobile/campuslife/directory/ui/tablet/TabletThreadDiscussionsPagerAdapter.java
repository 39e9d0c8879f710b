/*
 * Supplies the three discussion tabs of a thread screen: the thread list, a thread's posts and a
 * new-post detail page. Each tab's fragment is created the first time it is requested and given
 * the courses URL and privacy flag from TabletCoursesScreen plus the owning fragment's section id.
 * It is then stored in createdFragments, so later requests return the same instance.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.PostThreadDiscussionFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ThreadDiscussionFragment;

import java.util.LinkedHashMap;

public class TabletThreadDiscussionsPagerAdapter extends FragmentPagerAdapter {
    final TabletThreadDiscussionsFragment fragment;

    public TabletThreadDiscussionsPagerAdapter(TabletThreadDiscussionsFragment fragment, FragmentManager fm) {
	super(fm);
	this.fragment = fragment;
    }

    /**
     * These strings serve both as page titles and as cache keys, and getCount follows the array's
     * length of three.
     */
    private final String[] tabTitles = { "ThreadDiscussion", "PostThreadDiscussion", "NewThreadDiscussion" };
    /**
     * Maps each tab title to its fragment and lives as long as this adapter, so each tab is built
     * at most once per adapter.
     */
    private LinkedHashMap createdFragments = new LinkedHashMap();

    @Override
    public int getCount() {
	return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
	// Positions outside 0 to 2 match no case and return null.
	Fragment tabFragment = null;
	switch (position) {
	case 0:
	    if (createdFragments.containsKey(tabTitles[0])) {
		tabFragment = (Fragment) createdFragments.get(tabTitles[0]);
	    } else {
		// Arguments are captured when the fragment is first built, so later changes to
		// TabletCoursesScreen's static fields or to the section id don't reach a cached fragment.
		tabFragment = new ThreadDiscussionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("baseUrl", TabletCoursesScreen.coursesUrl);
		bundle.putBoolean("isPrivate", TabletCoursesScreen.isPrivate);
		bundle.putString("sectionID", fragment.sectionId);

		tabFragment.setArguments(bundle);

		createdFragments.put(tabTitles[0], tabFragment);
	    }
	    break;
	case 1:
	    if (createdFragments.containsKey(tabTitles[1])) {
		tabFragment = (Fragment) createdFragments.get(tabTitles[1]);
	    } else {
		tabFragment = new PostThreadDiscussionFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("baseUrl", TabletCoursesScreen.coursesUrl);
		bundle2.putBoolean("isPrivate", TabletCoursesScreen.isPrivate);
		bundle2.putString("sectionID", fragment.sectionId);

		tabFragment.setArguments(bundle2);

		createdFragments.put(tabTitles[1], tabFragment);
	    }
	    break;
	case 2:
	    if (createdFragments.containsKey(tabTitles[2])) {
		tabFragment = (Fragment) createdFragments.get(tabTitles[2]);
	    } else {
		tabFragment = new TabletPostThreadDiscussionDetailFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("baseUrl", TabletCoursesScreen.coursesUrl);
		bundle3.putBoolean("isPrivate", TabletCoursesScreen.isPrivate);
		bundle3.putString("sectionID", fragment.sectionId);

		tabFragment.setArguments(bundle3);

		createdFragments.put(tabTitles[2], tabFragment);
	    }
	    break;
	}
	return tabFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
	// Position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
	return tabTitles[position];
    }
}
