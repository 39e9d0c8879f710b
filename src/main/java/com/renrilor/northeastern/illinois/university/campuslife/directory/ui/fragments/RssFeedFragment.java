/*
 * Hosts the feed tabs of one RSS module in a ViewPager with a sliding tab strip, and serves its
 * child fragments as their shared image loader and task cache. onCreate reads the module name and
 * builds one image loader with a thumbnail cache, and onCreateView finds the pager.
 * onActivityCreated then calls setupTabs, which looks up the module's config, filters its items
 * and hands them to the pager adapter. Task references live in a Hashtable keyed by feed URL,
 * which children fill and clear through putTask and removeTask.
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

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.app.module.RssFeedModuleInstance;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Displays a list of <strong>RssFeeds</strong> grouped according to rssFeed's date.
 */
public class RssFeedFragment extends Fragment implements ImageHost, ReferenceCache {

	private SlidingTabLayout tabLayout;
	private ViewPager viewPager = null;
	private ImageLoader imageLoader = null;
	/**
	 * Maps a feed URL to a WeakReference of its load task, so a task can be collected once nothing
	 * else holds it.
	 */
	private Hashtable taskCache = new Hashtable();

	boolean reload = false;
	/**
	 * Replaced by the module's rssWindowDays attribute when that is present.
	 */
	int windowDays = 365;

	private String moduleName = null;

	String displayDetailsPage; // Whether the Detail RSSFeed click is Enabled

	/**
	 * Changed by findFeedConfig for instances 2 to 10; any other instance keeps the first icon.
	 */
	int defaultIcon = R.drawable.icon_rss_feed1_item; // Default icon if item icon is not present.

	/**
	 * Creates the fragment.
	 *
	 * @return The RssFeed fragment.
	 */
	public static RssFeedFragment newInstance(String name, boolean reload) {
		RssFeedFragment f = new RssFeedFragment();
		Bundle b = new Bundle();
		b.putString("modulename", name);
		b.putBoolean("reload", reload);
		f.setArguments(b);
		return f;
	}

	/**
	 * Shows feed tabs, if multiple feeds, otherwise displays an empty list if no feeds are found.
	 */
	private void setupTabs() {
		ArrayList items = new ArrayList();

		// Determine module properties and item visibility.
		boolean privateVisible = !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword));
		ConfigNode module = findFeedConfig(moduleName);
		// Runs after findFeedConfig so the loader's placeholder uses the icon picked for this
		// module instance.
		imageLoader.setLoadingImage(defaultIcon);
		String sortType = module.getAttribute("sortType");
		// Blank attributes fall back to descending order and to details enabled.
		sortType = HttpUtil.isBlank(sortType) ? "descending" : sortType;
		displayDetailsPage = module.getAttribute("displayRSSDetailsPage");
		displayDetailsPage = HttpUtil.isBlank(displayDetailsPage) ? "true" : displayDetailsPage;
		String sWindowDays = module.getAttribute("rssWindowDays");
		// A non-numeric value makes parseInt throw NumberFormatException.
		if (sWindowDays != null) {
			windowDays = Integer.parseInt(sWindowDays);
		}
		ConfigNode[] configsItems = module.getChildren("Items");
		configsItems = configsItems != null ? configsItems : new ConfigNode[0];
		// Counts configured items before filtering, e.g. five items set it even if only two remain
		// visible.
		boolean isHiddenTabTab = configsItems.length > 4;
		// Filter out private items.
		ModuleEntry me = AppState.moduleEntries.get(Tracker.RSS_FEED_LIST+moduleName.replaceAll("\\D", ""));
		// An item is kept only when visible is exactly "true", the module entry enables its title,
		// and it is either not private or private items are allowed.
		for (ConfigNode item : configsItems) {
			if ("true".equals(item.getAttribute("visible"))) {
				if (me.isFeedEnabled(item.getAttribute("title"))) {
					if (!"true".equals(item.getAttribute("private")) || privateVisible) {
						items.add(item);
					}
				}
			}
		}
		// Dependants on items.
		RssFeedPagerAdapter adapter = new RssFeedPagerAdapter(this, getChildFragmentManager(), getActivity(), items, sortType, isHiddenTabTab);
		viewPager.setAdapter(adapter);
		int tabTextColor = ThemeColors.getSecondaryActionBarOverflowColor(getActivity());


		tabLayout = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
		tabLayout.setTextColor(tabTextColor);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setBackgroundDrawable(BackgroundLayout.getCornerBackground(getActivity()));

		tabLayout.setCustomTabColorizer(new RssFeedTabColorizer(this, tabTextColor));
		// Finally set the viewpager.
		tabLayout.setViewPager(viewPager);

		// With fewer than two items the tab strip is hidden; with none, the empty label shows the
		// no-feeds message.
		if (items.size() < 2) {
			tabLayout.setVisibility(View.GONE);

			if(items.isEmpty()){
				TextView lblEmpty = (TextView) getView().findViewById(android.R.id.empty);
				lblEmpty.setText(getActivity().getString(R.string.msg_no_rss_feeds));
				lblEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			tabLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gets the configuration node corresponding to the selected feed.
	 *
	 * @param name The name of the selected feed.
	 * @return The information about the selected feed.
	 */
	private ConfigNode findFeedConfig(String name) {
		int n = ContentLookup.rssFeedItems.size();
		for (int i = 0; i < n; i++) {
			RssFeedModuleInstance rssInst = ContentLookup.rssFeedItems.get(i);
			if (!HttpUtil.isBlank(rssInst.getName())) {
				// Names match case-insensitively and the first match wins; blank names are
				// skipped, and null is returned when nothing matches.
				if (name.equalsIgnoreCase(rssInst.getName())) {
					int item = rssInst.getInstanceNumber();

					switch (item) {
						case 2:
							defaultIcon = R.drawable.icon_rss_feed2_item;
							break;
						case 3:
							defaultIcon = R.drawable.icon_rss_feed3_item;
							break;
						case 4:
							defaultIcon = R.drawable.icon_rss_feed4_item;
							break;
						case 5:
							defaultIcon = R.drawable.icon_rss_feed5_item;
							break;
						case 6:
							defaultIcon = R.drawable.icon_rss_feed6_item;
							break;
						case 7:
							defaultIcon = R.drawable.icon_rss_feed7_item;
							break;
						case 8:
							defaultIcon = R.drawable.icon_rss_feed8_item;
							break;
						case 9:
							defaultIcon = R.drawable.icon_rss_feed9_item;
							break;
						case 10:
							defaultIcon = R.drawable.icon_rss_feed10_item;
							break;
						default:
							break;
					}
					return rssInst.getVersionNode();
				}
			}
		}
		return null;
	}

	@Override
	public WeakReference getCachedReference(String key) {
		// Returns null when no task was stored under this key.
		return (WeakReference) taskCache.get(key);
	}

	// Get RSSFeed image.
	@Override
	public void loadImage(String url, ImageView v) {
		// All child tabs share this one loader and its cache for their thumbnails.
		imageLoader.loadImage(url, v);
	}

	@Override
	public void putTask(String identifier, TaskBase rssTask) {
		taskCache.put(identifier, new WeakReference(rssTask));
	}

	@Override
	public void removeTask(String identifier) {
		taskCache.remove(identifier);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTabs();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleName = getArguments().getString("modulename");
		reload = getArguments().getBoolean("reload", false);
		// One loader per parent fragment gets a memory cache sized with a fraction of 0.25; its
		// placeholder is set again in setupTabs once the module icon is known.
		ImageCache cache = new ImageCache(getActivity(), "thumbs");
		cache.setMemCacheSizePercent(getActivity(), 0.25f);
		imageLoader = new ImageLoader(getActivity(), 100, 80);
		imageLoader.setLoadingImage(defaultIcon);
		imageLoader.setFadeInEnabled(false);
		imageLoader.addImageCache(getActivity(), cache);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parent_news, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (imageLoader != null) {
			// Releases the shared loader when the fragment is destroyed.
			imageLoader.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (imageLoader != null) {
			// The loader is paused here and unpaused in onResume, so it runs only while the
			// fragment is resumed.
			imageLoader.setPaused(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imageLoader != null) {
			imageLoader.setPaused(false);
		}
	}
}
