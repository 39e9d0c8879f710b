/*
 * Hosts the sports feeds as pager tabs, one page per feed entry in the sports module config, and
 * acts for those pages as their TaskCache and ImageHost. onCreate builds the ImageLoader,
 * onCreateView finds the pager, and onActivityCreated filters the entries and installs the adapter
 * and tab strip. The loader is paused in onPause, resumed in onResume, and its cache is closed in
 * onDestroy. Load tasks are shared with the pages through a URL-keyed table of weak references, so
 * a re-created page can pick up a task that is still running.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;
import com.school.model.ConfigNode;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class SportsFragment extends Fragment implements ImageHost, TaskCache {

	private ViewPager viewPager = null;
	private SlidingTabLayout slidingTabLayout;
	
	boolean reload = false;
	int windowDays = 365;
	/**
	 * Maps a feed URL to a WeakReference to its task; Hashtable throws NullPointerException on a
	 * null key, so every URL used here must be non-null.
	 */
	private Hashtable taskCache = new Hashtable();
	private ImageLoader imageLoader;

	public static SportsFragment newInstance(final boolean reload) {
		SportsFragment fragment = new SportsFragment();
		Bundle args = new Bundle();
		args.putBoolean("reload", reload);
		fragment.setArguments(args);
		return fragment;
		}

	@Override
	public void loadImage(String url, ImageView imageView) {
		imageLoader.loadImage(url, imageView);
	}
	
	/**
	 * Keeps only entries whose visible value is exactly "true" and whose title the sports list
	 * module enables. Private entries are kept only when a stored auth password is non-blank.
	 */
	private void setupTabs() {

		ArrayList items;
		ConfigNode item;
		ConfigNode[] array;
		ModuleEntry module;
		String sortOrder = null;
		boolean isLoggedIn = false;
		items = new ArrayList();
		String active;
		ConfigNode config;
		isLoggedIn = !HttpUtil.isBlank(PreferenceStore.getInstance()
								.getString(
										IntentExtras.authPassword));

		config = ContentLookup.sportsNewsModule.getConfig();


		sortOrder   = config.getString("sortType");
		
		// A missing or blank sortType falls back to descending.
		if(HttpUtil.isBlank(sortOrder))
			sortOrder = "descending";
		
		String windowDaysStr = config.getString("rssWindowDays");

		// A non-numeric rssWindowDays throws NumberFormatException; when it is absent, the field
		// keeps its current value, 365 at first.
		if(windowDaysStr != null)
			windowDays = Integer.parseInt(windowDaysStr );
		array = config.getArray("Items");

		// Without an Items array no tabs are built, and the no-sports message shows below.
		if (array == null)
			array = new ConfigNode[0];

		boolean scrollable = false;
		// The count comes before filtering, so six configured entries with two hidden still make
		// the tabs scrollable.
		if(array.length > 4){
			scrollable = true;
		}
		
		module = AppState.moduleEntries.get(Tracker.SPORTS_LIST);

		for (int index = 0, length = array.length; index < length; ++index) {

			item = array[index];

			active = item.getString("visible");
			if (!"true".equals(active))
				continue;

			if (!module.isFeedEnabled(item.getString("title"))) {
				continue;
			}

			active = item.getString("private");
			if ("true".equals(active) && !isLoggedIn)
				continue;

			items.add(item);
		}

		SportsPagerAdapter sportsPagerAdapter = new SportsPagerAdapter(this,getChildFragmentManager(),			
																		 getActivity(),items,sortOrder,scrollable);
		viewPager.setAdapter(sportsPagerAdapter);
		int tabTextColor = ThemeColors.getSecondaryActionBarOverflowColor(getActivity());
		slidingTabLayout = ((SlidingTabLayout)getView().findViewById(R.id.sliding_tabs));
		slidingTabLayout.setTextColor(tabTextColor);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setBackgroundDrawable(BackgroundLayout.getCornerBackground(getActivity()));
		slidingTabLayout.setCustomTabColorizer(new FixedColorProvider(this, tabTextColor));
		slidingTabLayout.setViewPager(viewPager);
		// A single feed needs no tab strip, and with none at all the empty view shows the
		// no-sports text.
		if (items.size() < 2){
			slidingTabLayout.setVisibility(View.GONE);
			if(items.isEmpty()){
				TextView empty = (TextView) getView().findViewById(android.R.id.empty);
				empty.setText(getActivity().getString(R.string.msg_no_sports));
				empty.setVisibility(View.VISIBLE);
			}
		} else
			slidingTabLayout.setVisibility(View.VISIBLE);
		
	}

	@Override
	public WeakReference getTask(String url) {
		return (WeakReference) taskCache.get(url);
	}


	@Override
	public void putTask(String url, TaskBase task) {
		// Only a weak reference is stored, so this table never keeps a task alive on its own.
		taskCache.put(url,new WeakReference(task));
	}

	@Override
	public void removeTask(String url) {
		taskCache.remove(url);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupTabs();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		reload = getArguments().getBoolean("reload",false);
		ImageCache cache = new ImageCache(getActivity(),"thumbs");
		cache.setMemCacheSizePercent(getActivity(),0.25f);

		// The loader is built in onCreate, before any child page is created and can call
		// loadImage.
		imageLoader = new ImageLoader(getActivity(), 100, 80);

		imageLoader.setLoadingImage(R.drawable.icon_sports_item);
		imageLoader.setFadeInEnabled(false);
		imageLoader.attachCache(getActivity(), cache);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_parent_news, null);
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		return v;
	}

	@Override
	public void onDestroy() {

		//clear image cache.
		if (imageLoader != null)
			imageLoader.closeCache();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (imageLoader != null)
			imageLoader.setPaused(true);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (imageLoader != null)
			imageLoader.setPaused(false);
	}

}
