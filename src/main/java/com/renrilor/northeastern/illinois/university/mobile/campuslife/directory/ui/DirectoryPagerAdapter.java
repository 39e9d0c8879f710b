/*
 * Supplies a view pager with two directory tabs, all contacts and my contacts. Each tab's fragment
 * is created on first request with its position and the current search-box text as arguments. It
 * is then kept in a map keyed by the tab title, so later requests return the same instance.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.EditText;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.LinkedHashMap;

public class DirectoryPagerAdapter extends FragmentPagerAdapter {


    /**
     * Tab titles come from string resources. Their order fixes positions 0 and 1, and they double
     * as cache keys.
     */
    private final String[] titles;
     final DirectoryScreen screen;
    private LinkedHashMap fragmentCache = new LinkedHashMap();

    public DirectoryPagerAdapter(DirectoryScreen screen, FragmentManager fm) {
        super(fm);
        this.screen = screen;
        titles = new String[] { screen.getString(R.string.directory_all_contacts), screen.getString(R.string.directory_my_contacts) };
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        // The search text is read on every call but used only when a fragment is first created, so
        // cached fragments keep the query they were built with.
        String searchText = ((EditText)screen.findViewById(R.id.directory_search_id)).getText().toString();
        switch (position) {
            case 0:
                if(fragmentCache.containsKey(titles[0])) result = (Fragment)fragmentCache.get(titles[0]);
                else {
                    result = new DirectoryFragment();
                    Bundle arg1 = new Bundle();
                    arg1.putInt("position",position);
                    arg1.putString("query",searchText);
                    result.setArguments(arg1);
                    fragmentCache.put(titles[0], result);
                }
                break;
            case 1:
                if(fragmentCache.containsKey(titles[1])) result = (Fragment)fragmentCache.get(titles[1]);
                else{
                    result = new MyContactsDirectoryFragment();
                    Bundle arg1 = new Bundle();
                    arg1.putInt("position",position);
                    arg1.putString("query",searchText);
                    result.setArguments(arg1);
                    fragmentCache.put(titles[1], result);
                }
                break;
        }

        // Any position other than 0 or 1 returns null.
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
