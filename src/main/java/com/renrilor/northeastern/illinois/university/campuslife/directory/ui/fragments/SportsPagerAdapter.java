/*
 * Supplies one SportsChildFragment page for each ConfigNode in items. Each page's tab title is
 * that node's "title" value.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.school.model.ConfigNode;

import java.util.ArrayList;

class SportsPagerAdapter extends FragmentPagerAdapter {
	
	private ArrayList items = new ArrayList();
	private Context context;
	private String query = null;
	/**
	 * Stays false and is passed to every new page.
	 */
	private boolean showAll = false;
	final SportsFragment fragment;

	public SportsPagerAdapter(SportsFragment fragment, FragmentManager fm,
			Context context, ArrayList items, String query, boolean loadMore) {
		super(fm);
		this.fragment = fragment;
		this.context = context;
		this.items = items;
		this.query = query;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {

		// Builds a new fragment on each call, reading reload and windowDays from the parent
		// fragment at that moment. FragmentPagerAdapter calls this only when it has no fragment
		// yet for the position.
		return SportsChildFragment.newInstance((ConfigNode) items
				.get(position), query, showAll, fragment.reload,
				fragment.windowDays);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ((ConfigNode) items.get(position)).getValue("title");
	}
}
