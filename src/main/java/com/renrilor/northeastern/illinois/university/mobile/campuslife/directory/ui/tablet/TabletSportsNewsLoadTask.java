/*
 * Loads a batch of sports feed entries through EventListTask and passes them to the screen's
 * adapter and to AppState.newsCache under the given key. Progress shows before the request and
 * hides after it. The screen is held weakly, so the results are dropped if it has been collected.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import java.lang.ref.WeakReference;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.FeedEntry;

class TabletSportsNewsLoadTask extends EventListTask {
    private WeakReference screenRef;
    private String cacheKey;

    public TabletSportsNewsLoadTask(TabletSportsNewsScreen tabletSportsNewsScreen, String url, String cacheKey, boolean paged, boolean clear, String prepopulateTime, int prefetchDays) {
        super(url, paged, clear, prepopulateTime, prefetchDays);
        this.screenRef = new WeakReference(tabletSportsNewsScreen);
        this.cacheKey = cacheKey;
    }

    protected void displayResults(FeedEntry[] entries) {
        if (this.screenRef.get() != null) {
            TabletSportsNewsScreen screen = (TabletSportsNewsScreen) this.screenRef.get();
            screen.showProgress(false);
            // A null or empty result deletes the cache entry and leaves the adapter's current
            // entries as they are.
            if (entries == null || entries.length <= 0) {
                AppState.newsCache.remove(this.cacheKey);
                return;
            }
            // Entries are cached and then appended, so the grid grows by this batch rather than
            // being replaced.
            AppState.newsCache.put(this.cacheKey, entries);
            screen.adapter.appendItems(entries);
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        displayResults((FeedEntry[]) obj);
    }

    @Override
    protected void onPreExecute() {
        ((TabletSportsNewsScreen) this.screenRef.get()).showProgress(true);
    }
}
