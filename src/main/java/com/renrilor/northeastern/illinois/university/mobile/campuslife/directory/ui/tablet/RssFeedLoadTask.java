/*
 * Runs a TwitterFeedTask for one feed and hands the result to a TabletRssFeedScreen held weakly. A
 * non-empty result is cached in AppState.feedEntriesByTitle under cacheKey and appended to the
 * screen's adapter. An empty or null result removes that key.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;

class RssFeedLoadTask extends TwitterFeedTask {
    final TabletRssFeedScreen screen;
    /**
     * Both deliverResult and onPreExecute go through this weak reference rather than the screen
     * field.
     */
    private WeakReference screenRef;
    private String cacheKey;

    public RssFeedLoadTask(TabletRssFeedScreen screen, TabletRssFeedScreen aScreen, String aUrl, String aKey, boolean isCalendar, boolean isSigned, String aSortOrder) {
        super(aUrl, isCalendar, isSigned, aSortOrder);
        this.screen = screen;
        this.screenRef = new WeakReference(aScreen);
        this.cacheKey = aKey;
    }

    protected void deliverResult(FeedEntry[] items) {
        // If the screen has been collected, neither the cache nor any view is updated.
        if(screenRef.get() != null) {
            TabletRssFeedScreen myScreen = (TabletRssFeedScreen)screenRef.get();

            myScreen.showProgress(false);

            if(null == items || items.length <= 0) {
                AppState.feedEntriesByTitle.remove(cacheKey);
                return;
            }

            AppState.feedEntriesByTitle.put(cacheKey, items);

            myScreen.adapter.appendItems(items);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((FeedEntry[])result);
    }

    @Override
    protected void onPreExecute() {
        ((TabletRssFeedScreen)screenRef.get()).showProgress(true);
    }
}
