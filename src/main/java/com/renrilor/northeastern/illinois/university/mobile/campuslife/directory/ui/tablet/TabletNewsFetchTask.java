/*
 * Loads feed entries through its TwitterFeedTask parent for the news screen and shows progress
 * while it runs. A non-empty result is cached in AppState.newsFeeds under the given key and
 * appended to the screen's grid adapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;

class TabletNewsFetchTask extends TwitterFeedTask
{

	/**
	 * Only the second screen is kept, and only weakly, so a closed screen can be collected before
	 * the load ends; the screen field stays null.
	 */
	public TabletNewsFetchTask(TabletNewsScreen tabletnewsscreen, TabletNewsScreen tabletnewsscreen1, String s, String s1, boolean flag, boolean flag1, 
			String s2)
	{
		super(s, flag, flag1, s2);
		screen = null;
		cacheKey = s1;
		screenRef = new WeakReference(tabletnewsscreen1);
	}

	protected void onNewsLoaded(FeedEntry afeedentry[])
	{
		// If the screen has been collected, the result is dropped and nothing is cached.
		if(screenRef.get() != null)
		{
			TabletNewsScreen tabletnewsscreen = (TabletNewsScreen)screenRef.get();
			tabletnewsscreen.showProgress(false);
			// A null or empty result stops the progress indicator but leaves the cache and grid
			// untouched.
			if(afeedentry != null && afeedentry.length > 0)
			{
				AppState.newsFeeds.put(cacheKey, afeedentry);
				tabletnewsscreen.newsAdapter.appendItems(afeedentry);
			}
		}
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onNewsLoaded((FeedEntry[])obj);
	}

	@Override
	protected void onPreExecute()
	{
		((TabletNewsScreen)screenRef.get()).showProgress(true);
	}

	final TabletNewsScreen screen;
	private String cacheKey;
	private WeakReference screenRef;
}
