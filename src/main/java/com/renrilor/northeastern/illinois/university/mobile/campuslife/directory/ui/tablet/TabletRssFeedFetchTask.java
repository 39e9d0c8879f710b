/*
 * Loads RSS feed entries through EventListTask for the tablet RSS screen and shows progress while
 * it runs. A non-empty result is cached in AppState.feedEntriesByTitle under the key and appended
 * to the screen's adapter. An empty or null result removes that cache entry.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;

class TabletRssFeedFetchTask extends EventListTask
{

	/**
	 * The first screen is held strongly in screen and the second only weakly; results go only to
	 * the weakly held one.
	 */
	public TabletRssFeedFetchTask(TabletRssFeedScreen tabletrssfeedscreen, TabletRssFeedScreen tabletrssfeedscreen1, String s, String s1, boolean flag, boolean flag1, 
			String s2, int i)
	{
		super(s, flag, flag1, s2, i);
		screen = tabletrssfeedscreen;
		screenRef = new WeakReference(tabletrssfeedscreen1);
		cacheKey = s1;
	}

	protected void onFeedLoaded(FeedEntry afeedentry[])
	{
		// If that screen has been collected, the cache is left as it is, even for an empty result.
		if(screenRef.get() != null)
		{
			TabletRssFeedScreen tabletrssfeedscreen = (TabletRssFeedScreen)screenRef.get();
			tabletrssfeedscreen.showProgress(false);
			if(afeedentry != null && afeedentry.length > 0)
			{
				AppState.feedEntriesByTitle.put(cacheKey, afeedentry);
				tabletrssfeedscreen.adapter.appendItems(afeedentry);
			} else
			{
				AppState.feedEntriesByTitle.remove(cacheKey);
			}
		}
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onFeedLoaded((FeedEntry[])obj);
	}

	@Override
	protected void onPreExecute()
	{
		((TabletRssFeedScreen)screenRef.get()).showProgress(true);
	}

	final TabletRssFeedScreen screen;
	private String cacheKey;
	private WeakReference screenRef;
}
