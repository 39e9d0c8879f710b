/*
 * Builds the news tabs from the news module's configuration and feeds them to a ViewPager with a
 * sliding tab strip. It also serves the child pages images and a task cache, since it passes
 * itself to NewsPagerAdapter as an ImageLoader and TaskCache. onCreate reads the reload argument
 * and creates a thumbnail ImageFetcher, and onCreateView inflates the layout and keeps the pager.
 * onActivityCreated then calls populateTabs, which needs both the inflated view and the pager, so
 * it cannot run earlier. The fetcher is paused and resumed along with the fragment, and its cache
 * is closed on destroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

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
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageFetcher;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class NewsScreenParentFragment extends Fragment implements ImageLoader, TaskCache {

  private ViewPager viewPager = null;
  private SlidingTabLayout tabLayout;

  /**
   * Taken from the "reload" argument that newInstance stores.
   */
  boolean reload = false;
  /**
   * Defaults to 365 days, and is replaced by the "rssWindowDays" config value when that value
   * parses as an integer.
   */
  int rssWindowDays = 365;

  private ImageFetcher imageFetcher;

  /**
   * Maps keys to weak references to tasks, so a cached entry does not keep a task from being
   * collected. Hashtable rejects null keys and null values.
   */
  private Hashtable taskCache = new Hashtable();

  /**
   * The flag goes into the arguments bundle so it survives the framework recreating the fragment.
   */
  public static NewsScreenParentFragment newInstance(boolean reload) {
    NewsScreenParentFragment f = new NewsScreenParentFragment();
    Bundle args = new Bundle();
    args.putBoolean("reload", reload);
    f.setArguments(args);
    return f;
  }

  private void populateTabs() {

    ArrayList tabs = new ArrayList();

    // A stored, non-blank password is what lets private feeds appear.
    boolean hasPassword = !HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword));

    ConfigNode prefs = ContentLookup.newsModule.getConfig(); 
    String sortType = prefs.getValue("sortType");
    // A missing or blank sortType falls back to "descending".
    sortType = HttpUtil.isBlank(sortType) ? "descending" : sortType;

    String daysString = prefs.getValue("rssWindowDays");

    if(daysString != null) {
      try {
        // A non-integer value throws, and the catch keeps the current value.
        rssWindowDays = Integer.parseInt(daysString);
      } catch (NumberFormatException e) {
      }
    }

    ConfigNode[] rssItems = prefs.getChildren("Items");
    rssItems = (rssItems == null) ? new ConfigNode[0]:rssItems;
    // Counted before any filtering, so five configured items with only two shown still turn
    // scrolling on.
    boolean scrollTabs = (rssItems.length > 4);

    ModuleEntry module = AppState.moduleEntries.get(Tracker.NEWS_LIST);

    for(ConfigNode feedOverride : rssItems) {

      // Check visibility
      boolean visibleItem = "true".equals(feedOverride.getValue("visible"));
      // Only the exact string "true" shows a feed; a missing value hides it.
      if(!visibleItem) continue;

      // Check titles
      if(!module.isFeedEnabled(feedOverride.getValue("title"))) continue;
      
      // Require Authentication
      if(!"true".equals(feedOverride.getValue("private"))) {
        // Any value of "private" other than "true", including none, makes the feed public.
        tabs.add(feedOverride);
      } else if(hasPassword) {
        tabs.add(feedOverride);
      }
    }

    NewsPagerAdapter adapterViewPager = new NewsPagerAdapter(this, getChildFragmentManager(), getActivity(), tabs, sortType, scrollTabs);
    viewPager.setAdapter(adapterViewPager);

      int actionbarColor = ThemeColors.getSecondaryActionBarOverflowColor(getActivity());

      tabLayout = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
      tabLayout.setTextColor(actionbarColor);
      tabLayout.setDistributeEvenly(true);
      tabLayout.setBackgroundDrawable(BackgroundLayout.getCornerBackground(getActivity()));
      tabLayout.setCustomTabColorizer(new NewsTabColorizer(NewsScreenParentFragment.this, actionbarColor));
      tabLayout.setViewPager(viewPager);

      // With one tab, the strip is hidden but the pager still shows that tab; with none, the empty
      // message is shown as well.
      if(tabs.size() < 2) {
        tabLayout.setVisibility(View.GONE);
        if(tabs.isEmpty()) {
          TextView empty = (TextView) getView().findViewById(android.R.id.empty);
          empty.setText(getActivity().getString(R.string.msg_no_news));
          empty.setVisibility(View.VISIBLE);
        }
      } else {
        tabLayout.setVisibility(View.VISIBLE);
      }
  }

  @Override
  public WeakReference getReference(String key) {
    // Returns null for a key that was never stored or was removed, and the returned reference may
    // itself already be cleared.
    return (WeakReference) taskCache.get(key);
  }

  @Override
  public void loadInto(String url, ImageView imageView) {
    // Delegates to the fetcher created in onCreate.
    imageFetcher.loadImage(url, imageView);
  }

  @Override
  public void putTask(String key, TaskBase task) {
    taskCache.put(key, new WeakReference(task));
  }

  @Override
  public void removeTask(String key) {
    taskCache.remove(key);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated with no parent, so the layout's root layout parameters are not resolved against a
    // container.
    View view = inflater.inflate(R.layout.fragment_parent_news, null);
    viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    populateTabs();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    reload = getArguments().getBoolean("reload", false);

    // Create image caching
    ImageCache cacheParams = new ImageCache(getActivity(), "thumbs");
    cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

    int thumbSize = 100;
    int thumbHeight = 80;
    // Thumbnails are requested at 100 by 80, and the news item icon is shown while they load.
    imageFetcher = new ImageFetcher(getActivity(), thumbSize, thumbHeight);
    imageFetcher.setLoadingImage(R.drawable.icon_news_item);
    imageFetcher.setImageFadeIn(false);
    imageFetcher.addImageCache(getActivity(), cacheParams);

  }

  public void onDestroy() {

    if(imageFetcher != null) {
      // Closing the cache here pairs with addImageCache in onCreate.
      imageFetcher.closeCache();
    }


    super.onDestroy();
  }

  public void onPause() {
    if(imageFetcher != null) {
      // Loading is paused while the fragment is paused; onResume lifts the pause after
      // super.onResume.
      imageFetcher.setPaused(true);
    }

    super.onPause();
  }

  public void onResume() {
    super.onResume();
    if(imageFetcher != null) {
      imageFetcher.setPaused(false);
    }
  }

}
