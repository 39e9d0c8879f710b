/*
 * Pauses the news screen's thumbnail loader while the grid is flung and resumes it in every other
 * scroll state.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.AbsListView;

class TabletNewsScrollListener
	implements android.widget.AbsListView.OnScrollListener
{

	TabletNewsScrollListener(TabletNewsScreen tabletnewsscreen)
	{
		screen = tabletnewsscreen;
	}

	@Override
	public void onScroll(AbsListView abslistview, int i, int j, int k)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int i)
	{
		// State 2 is SCROLL_STATE_FLING; idle and touch scrolling keep loading.
		if(i == 2)
			screen.thumbLoader.setPaused(true);
		else
			screen.thumbLoader.setPaused(false);
	}

	final TabletNewsScreen screen;
}
