/*
 * Supplies one NewsChildFragment page per ConfigNode in the items list, passing each the shared
 * title and flag plus the owner's reload and rssWindowDays values, and takes each tab title from
 * the node's "title" value.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.school.model.ConfigNode;

import java.util.ArrayList;

/**
 * This represents our child view pager adapter, it defines the list of pages
 * to display (i.e. all fragments)
 *
 */
class NewsPagerAdapter extends FragmentPagerAdapter {

	final NewsScreenParentFragment owner;
	private Context context;
	private String title;
	private ArrayList items = new ArrayList();
	private boolean flag = false;
	
	public NewsPagerAdapter(NewsScreenParentFragment owner, FragmentManager fm, Context context,
			ArrayList items, String title, boolean flag) {
		super(fm);
		this.owner = owner;
		this.context = context;
		this.items = items;
		this.title = title;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
		// so owner.reload and owner.rssWindowDays are read when a page is first built.
		return NewsChildFragment.newInstance((ConfigNode) items.get(position),
				title, flag, owner.reload, owner.rssWindowDays);
	}

	@Override 
    public CharSequence getPageTitle(int position) {
		return ((ConfigNode) items.get(position)).getValue("title");
    }
}
