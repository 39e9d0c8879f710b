/*
 * Opens AuthenticationWebScreen for the url that the task's background work returns, passing it as
 * the webUrl extra and waiting for a result, so the outcome comes back to the screen that ran the
 * task.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;

public class WebAuthTask extends ScreenTask {

	public WebAuthTask(AbstractScreen screen) {
		super(screen);
	}

	protected void onPostExecute(Object o) {
		String url = (String)o;
		launchAuth(url);
	}
	/**
	 * A blank url does nothing. The result returns to the screen under
	 * RssFeedScreen.requestCode.
	 */
	protected void launchAuth(String url)
	{
		if(!HttpUtil.isBlank(url))
		{
			Intent myIntent = new Intent(screen, AuthenticationWebScreen.class);
			myIntent.putExtra(IntentExtras.webUrl,url);
			screen.startActivityForResult(myIntent,RssFeedScreen.requestCode);
		}
	}

}
