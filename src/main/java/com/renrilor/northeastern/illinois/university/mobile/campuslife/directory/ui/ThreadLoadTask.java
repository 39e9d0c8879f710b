/*
 * Loads the posts of one discussion category in the background while the loading screen shows
 * progress. When the task completes and that screen is not finishing, the progress is hidden and
 * the ThreadDiscussionFragment held in the list slot is asked to load discussions from the
 * screen's web URL for this category.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiscussionPostsTask;
import com.school.model.DiscussionList;

class ThreadLoadTask extends DiscussionPostsTask {
    private ThreadDiscussionScreen loadingScreen;
    final ThreadDiscussionScreen screen;
    boolean refresh;
    private String discussionId;

    ThreadLoadTask(ThreadDiscussionScreen screen, ThreadDiscussionScreen loadingScreen,
                   String url, String category, String itemName, boolean dynamicSwipe,
                   boolean read) {
        // The parent receives read before dynamicSwipe, the reverse of this constructor's order.
        super(url, category, itemName, read, dynamicSwipe);
        this.screen = screen;
        this.loadingScreen = loadingScreen;
        // The category doubles as the discussion id passed to loadDiscussions.
        this.discussionId = category;
        this.refresh = dynamicSwipe;
    }

    protected void handleResult(DiscussionList item) {
        if (!loadingScreen.isFinishing()) {
            loadingScreen.showProgress(false);

            ThreadDiscussionFragment list = (ThreadDiscussionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list);
            if (list != null) {
                // The fragment is handed webUrl and the category to load itself, with both flags
                // true.
                list.loadDiscussions(screen.webUrl, discussionId, true, true);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((DiscussionList) result);
    }

    @Override
    protected void onPreExecute() {
        loadingScreen.showProgress(true);
    }
}
