/*
 * Supplies the two directory tabs, all contacts and my contacts, to a view pager inside
 * TabletDirectoryListFragment. Each tab's fragment is created on its first request. It receives
 * its position and the current text of the activity's search field as arguments, and the same
 * instance is returned on later requests from a map keyed by tab title.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.EditText;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MyContactsDirectoryFragment;

import java.util.LinkedHashMap;

/**
 * DirectoryPagerAdapter
 * <p>
 * FragmentPagerAdapter instance for handling sliding tabs.
 */
public class DirectoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Their order fixes page positions: 0 is all contacts and 1 is my contacts. Their length is
     * the page count.
     */
    private final String[] TITLES;

    final TabletDirectoryListFragment fragment;
    /**
     * Fragments already created, keyed by tab title.
     */
    private LinkedHashMap cachedFragments = new LinkedHashMap();

    public DirectoryPagerAdapter(TabletDirectoryListFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
        // Titles come from the fragment's resources, so the fragment must be attached when the
        // adapter is built.
        TITLES = new String[] {
                fragment.getString(R.string.directory_all_contacts),
                fragment.getString(R.string.directory_my_contacts)
        };
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int pos) {

        Fragment f;
        // The search field is looked up on every call, even for cached tabs, so the activity must
        // contain it. The query is copied only when a fragment is first created; a cached fragment
        // keeps its original query.
        EditText searchText = ((EditText)fragment.getActivity().findViewById(R.id.directory_search_id));
        String query = searchText.getText().toString();
        switch (pos) {
            case 0:
                // On a cache hit the same instance is returned and its arguments are not touched
                // again.
                if(cachedFragments.containsKey(TITLES[0]))
                    f = (Fragment) cachedFragments.get(TITLES[0]);
                else {
                    f = new DirectoryFragment();
                    Bundle args = new Bundle();
                    args.putInt("position", pos);
                    args.putString("query", query);
                    f.setArguments(args);
                    cachedFragments.put(TITLES[0], f);

                }
                break;
            case 1:
                if(cachedFragments.containsKey(TITLES[1]))
                    f = (Fragment) cachedFragments.get(TITLES[1]);
                else {
                    f = new MyContactsDirectoryFragment();
                    Bundle args = new Bundle();
                    args.putInt("position", pos);
                    args.putString("query", query);
                    f.setArguments(args);
                    cachedFragments.put(TITLES[1], f);
                }
                break;
            default:
                // Positions other than 0 and 1 return null; getCount keeps the pager within 0 and
                // 1.
                f = null;
                break;

        }
        return f;
    }



    @Override
    public CharSequence getPageTitle(int position) {
        // The position must lie within TITLES, or the array access throws.
        return TITLES[position];
    }
}
