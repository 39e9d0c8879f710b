package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.school.model.ConfigNode;

import java.util.ArrayList;

/*******************************************************************************
 Adapter for the view pager.
 ******************************************************************************/
class RssFeedPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private boolean showAll = false;
	private String query = null;

	private ArrayList items = new ArrayList();
	final RssFeedFragment fragment;

	public RssFeedPagerAdapter(RssFeedFragment rssFeedFragment, FragmentManager fm, Context context,
							   ArrayList items, String sortOrder, boolean showAll) {

		super(fm);
		this.fragment = rssFeedFragment;
		this.context = context;
		this.items = items;
		this.query = sortOrder;
		this.showAll = showAll;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int index) {

		// Each page gets the parent's reload, windowDays, displayDetailsPage and defaultIcon as they
		// are at creation. FragmentPagerAdapter calls this only for pages it has not yet made, so
		// later changes do not reach existing pages.
		return RssFeedChildFragment.newInstance((ConfigNode) items.get(index),query,showAll,fragment.reload,fragment.windowDays,fragment.displayDetailsPage,fragment.defaultIcon);

	}

	@Override
	public CharSequence getPageTitle(int position) {

		ConfigNode item = ((ConfigNode) items.get(position));
		// The tab label is the item's "title".
		return item.getString("title");
	}

}
