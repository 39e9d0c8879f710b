/*
 * Hosts the video feeds as ViewPager pages with sliding tabs, and serves its child pages as a
 * shared thumbnail loader and a registry of their load tasks. setupTabs runs from
 * onActivityCreated, once the view exists. It reads the videos module config, keeps only the feeds
 * that are visible, enabled and permitted, and hands them with the sort order to
 * VideosNewsPagerAdapter. The registry maps a feed url to a WeakReference, so its entries do not
 * keep tasks alive. The thumbnail loader is built in onCreate, paused and resumed with the
 * fragment, and its cache is closed in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class VideosNewsScreenParentFragment extends Fragment implements VideosNewsImageLoader, FragmentReferenceStore {

	private ViewPager  viewPager = null;
	
	private SlidingTabLayout tabLayout;
	/**
	 * Maps a feed url to a WeakReference of its TaskBase; it lives as long as this fragment,
	 * across recreation of the child pages.
	 */
	private Hashtable pendingTasks = new Hashtable();
	private ImageLoader thumbnailLoader;
	
	boolean reload = false;
	/**
	 * Replaced by the config's rssWindowDays whenever that value is present.
	 */
	int rssWindowDays = 365;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		reload = getArguments().getBoolean("reload", false);
		
		ImageCache iCache = new ImageCache(getActivity(), "thumbs");
		iCache.setMemCacheSizePercent(getActivity(), 0.25F);
		thumbnailLoader = new ImageLoader(getActivity(), 100, 80);
		thumbnailLoader.setLoadingImage(R.drawable.icon_videos_item);
		// Each thumbnail gets the play icon centered over it.
		thumbnailLoader.setOverlayImage(R.drawable.img_icon_play, Gravity.CENTER);
		thumbnailLoader.setImageFadeIn(false);
		thumbnailLoader.addImageCache(getActivity(), iCache);
	}

    /**
     * The firstLunch flag becomes the reload argument that onCreate reads.
     */
    public static VideosNewsScreenParentFragment newInstance(boolean firstLunch){

        VideosNewsScreenParentFragment  f = new VideosNewsScreenParentFragment();

        Bundle args = new Bundle();
        args.putBoolean("reload", firstLunch);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_parent_news, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        return view;
    }
	
	private void setupTabs() {

		final ArrayList items = new ArrayList();
		
		// Signed in means a stored password that is not blank.
		boolean isLogedin = !HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword));
		ConfigNode config = ContentLookup.videosModule.getConfig();
		boolean isScrollable = false;
		
		String sort = config.getValue("sortType");
		
		if (HttpUtil.isBlank(sort)) {
			sort = "descending";
		}
		
		String rssDays = config.getValue("rssWindowDays");
		
		if (rssDays != null) {
			// Integer.parseInt throws NumberFormatException on a value that is not a number.
			rssWindowDays = Integer.parseInt(rssDays);
		}
		
		ConfigNode[] arr = config.getChildren("Items");
		
		if (arr == null) {
			// No configured items gives an empty page list and the no-videos message below.
			arr = new ConfigNode[0];
		}
		
		// More than four feeds make the tab strip scrollable; the flag is passed to the adapter.
		isScrollable = (arr.length > 4);
		ModuleEntry moduleEntry = AppState.moduleEntries.get(Tracker.VIDEO_LIST);

		for (ConfigNode node : arr) {
			
			String isVisibleStr = node.getValue("visible");
			String privateFeed = node.getValue("private");
			String feedTitle = node.getValue("title");

			// A feed is shown only if visible is "true", its feed is enabled, and it is
			// not private unless signed in. moduleEntry must exist whenever any items are
			// configured.
			if ("true".equals(isVisibleStr) && moduleEntry.isFeedEnabled(feedTitle) && (!"true".equals(privateFeed) || isLogedin)) {
				items.add(node);
			}
		}
		
		VideosNewsPagerAdapter pagerAdapter = new VideosNewsPagerAdapter(this, getChildFragmentManager(), getActivity(), items, sort, isScrollable);
		viewPager.setAdapter(pagerAdapter);

		int tabColor = ThemeColors.getSecondaryActionBarOverflowColor(getActivity());
		
		
		tabLayout = (SlidingTabLayout)getView().findViewById(R.id.sliding_tabs);
		tabLayout.setTextColor(tabColor);
		tabLayout.setDistributeEvenly(true);
        tabLayout.setBackgroundDrawable(BackgroundLayout.getCornerBackground(getActivity()));

		tabLayout.setCustomTabColorizer(new VideosNewsTabColorizer(this, tabColor));
		tabLayout.setViewPager(viewPager);
		
		// A single feed needs no tab strip; with no feeds at all, the empty label shows the
		// no-videos text.
		if (items.size() < 2) {
			tabLayout.setVisibility(View.GONE);

			if (items.isEmpty()) {
				TextView lblMsg = (TextView) getView().findViewById(android.R.id.empty);
				String message = getActivity().getString(R.string.msg_no_videos);
				lblMsg.setText(message);
				lblMsg.setVisibility(View.VISIBLE);
			}
		} else {
			tabLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public WeakReference getReference(String url) {
		// Null when nothing is registered under the url; a returned reference can also be cleared
		// already.
		return (WeakReference) pendingTasks.get(url);
	}
	
	@Override
	public void loadImage(String url, ImageView imageView) {
		thumbnailLoader.loadImage(url, imageView);
	
	}
	
	@Override
	public void putTask(String key, TaskBase task) {
		pendingTasks.put(key, new WeakReference(task));
		
	}

	@Override
	public void removeTask(String key) {
		pendingTasks.remove(key);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here rather than in onCreateView because setupTabs reads views through getView.
		setupTabs();
		
	}
	
	@Override
	public void onDestroy() {
		
		if (thumbnailLoader != null) {
			thumbnailLoader.closeCache();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		
		if (thumbnailLoader != null) {
			// Pauses thumbnail work while the fragment is paused; onResume turns it back on.
			thumbnailLoader.setPauseWork(true);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (thumbnailLoader != null) {
			thumbnailLoader.setPauseWork(false);
		}
	}
}
