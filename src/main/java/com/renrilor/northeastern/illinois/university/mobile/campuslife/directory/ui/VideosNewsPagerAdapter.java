/*
 * Pager adapter that makes one VideosNewsChildFragment page for each ConfigNode in the given list.
 * Each page receives the shared filter and unread flag, plus the parent fragment's reload and
 * rssWindowDays values as they are when the page is created. Page titles come from each node's
 * title string.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.school.model.ConfigNode;

import java.util.ArrayList;

/**
 * Adapter for pages in the news pager.
 *
 *
 */
class VideosNewsPagerAdapter extends FragmentPagerAdapter {

    final VideosNewsScreenParentFragment fragment;

    private ArrayList items = new ArrayList();
    private String filter = null;
    private Context context;
    private boolean unreadOnly = false;

    public VideosNewsPagerAdapter(VideosNewsScreenParentFragment owner, FragmentManager fm, Context ctx, ArrayList items, String filter, boolean unreadOnly) {
        super(fm);
        fragment=owner;
        context = ctx;

        // The list is stored by reference, so changes to it show up in getCount, but the pager
        // must still be notified to redraw.
        this.items = items;
        this.filter = filter;
        this.unreadOnly = unreadOnly;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        ConfigNode getItem = (ConfigNode) items.get(position);
        // FragmentPagerAdapter calls this only when no fragment exists yet for a position, so
        // later changes to reload or rssWindowDays reach only newly created pages.
        return VideosNewsChildFragment.newInstance((getItem), filter,
                unreadOnly,
                fragment.reload,
                fragment.rssWindowDays);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ConfigNode item = (ConfigNode) items.get(position);
        return item.getString("title");
    }
}
