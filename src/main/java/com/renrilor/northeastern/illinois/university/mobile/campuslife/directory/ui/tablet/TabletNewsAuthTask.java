/*
 * Fetches an authentication URL in the background through its parent task. Back on the UI thread,
 * it opens that URL in the authentication web screen and waits for a result.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AuthenticationWebScreen;
import com.net.http.util.HttpUtil;

class TabletNewsAuthTask extends TabletNewsUrlTask
{

	/**
	 * The Context argument is not stored.
	 */
	public TabletNewsAuthTask(TabletNewsScreen tabletnewsscreen, Context context)
	{
		super(tabletnewsscreen);
		newsScreen = tabletnewsscreen;
	}

	protected void launchAuthentication(String s)
	{
		// A blank URL starts no screen, so the user sees nothing happen.
		if(!HttpUtil.isBlank(s))
		{
			Intent intent = new Intent(newsScreen, AuthenticationWebScreen.class);
			intent.putExtra(IntentExtras.webUrl, s);
			// The result returns to the news screen under the request code
			// AbstractScreen.minimumVersion.
			newsScreen.startActivityForResult(intent, AbstractScreen.minimumVersion);
		}
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		launchAuthentication((String)obj);
	}

	final TabletNewsScreen newsScreen;
}
