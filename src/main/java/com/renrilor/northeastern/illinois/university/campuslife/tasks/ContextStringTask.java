/*
 * Subclass of LoadConfigTask that adds no behavior; its constructor passes the context and URL
 * through unchanged.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

public class ContextStringTask extends LoadConfigTask {
	public ContextStringTask(Context context, String url) {
		super(context, url);
	}
}
