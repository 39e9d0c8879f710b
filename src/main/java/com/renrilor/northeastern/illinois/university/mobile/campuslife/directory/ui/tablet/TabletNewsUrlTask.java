/*
 * Background task that returns the news screen's authentication URL from getTwitterAuthUrl,
 * ignoring the task arguments; subclasses use the result once it finishes.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class TabletNewsUrlTask extends TaskBase
{

	public TabletNewsUrlTask(TabletNewsScreen tabletnewsscreen)
	{
		screen = tabletnewsscreen;
	}

	protected String fetchUrl(Object... aobj)
	{
		return screen.getTwitterAuthUrl();
	}

	@Override
	protected Object doInBackground(Object aobj[])
	{
		return fetchUrl(aobj);
	}

	final TabletNewsScreen screen;
}
