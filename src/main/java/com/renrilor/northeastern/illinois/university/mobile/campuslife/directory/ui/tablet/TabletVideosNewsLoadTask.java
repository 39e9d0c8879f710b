/*
 * Loads video feed entries through EventListTask. Each non-empty batch is cached in
 * AppState.feedItemsByTitle under the given key and appended to the screen's adapter, with
 * progress shown while the request runs.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.FeedEntry;

class TabletVideosNewsLoadTask extends EventListTask {
    /**
     * A strong reference, so the screen stays reachable until the task ends.
     */
    private TabletVideosNewsScreen screen;
    private String cacheKey;

    public TabletVideosNewsLoadTask(TabletVideosNewsScreen screen, String feed, String cacheKey, boolean icon, boolean showTimes, String prepopulateTime, int prefetchDays) {
        super(feed, icon, showTimes, prepopulateTime, prefetchDays);
        this.screen = screen;
        this.cacheKey = cacheKey;
    }
    
    protected void displayResults(FeedEntry[] result) {
	screen.showProgress(false);

	// A null or empty batch removes the cached entry and leaves the adapter unchanged, after
	// progress is already hidden.
	if (result == null || result.length <= 0) {
	    AppState.feedItemsByTitle.remove(cacheKey);
	    return;
	}

	AppState.feedItemsByTitle.put(cacheKey, result);

	screen.adapter.append(result);
    }

    @Override
    protected void onPostExecute(Object result) {
	displayResults((FeedEntry[]) result);
    }

    @Override
    protected void onPreExecute() {
	screen.showProgress(true);
    }
}
