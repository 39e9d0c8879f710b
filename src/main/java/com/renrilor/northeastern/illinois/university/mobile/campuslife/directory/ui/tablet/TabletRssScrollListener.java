/*
 * Pauses the RSS screen's thumbnail loader during a fling (scroll state 2) and resumes it in every
 * other state.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.AbsListView;

class TabletRssScrollListener
	implements android.widget.AbsListView.OnScrollListener
{

	TabletRssScrollListener(TabletRssFeedScreen tabletrssfeedscreen)
	{
		screen = tabletrssfeedscreen;
	}

	@Override
	public void onScroll(AbsListView abslistview, int i, int j, int k)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int i)
	{
		// Loading restarts as soon as the list leaves the fling state.
		if(i == 2)
			screen.thumbnailLoader.setPaused(true);
		else
			screen.thumbnailLoader.setPaused(false);
	}

	final TabletRssFeedScreen screen;
}
