/*
 * Runs a post request for a thread as a ThreadListTask and, when it completes, merges the returned
 * post into the shared AppState discussion list and shows a result dialog. onPreExecute clears
 * AppState.currentPost and shows progress. onPostExecute hands the response to handleResponse,
 * which does nothing if the activity is finishing. A null response, or one without Meta, closes
 * the screen with no dialog. The dialog's OK button, through PostThreadDetailDialogListener,
 * closes the screen after both success and error.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.school.model.Discussion;
import com.school.model.DiscussionList;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ThreadListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

class PostThreadDiscussionDetailTask
        extends
        ThreadListTask {
    /**
     * Both screen and activity come from the constructor: activity drives progress and the
     * finishing check, while screen supplies strings, the keyboard and the dialog host.
     */
    final PostThreadDiscussionDetailScreen screen;
    private PostThreadDiscussionDetailScreen activity;
    /**
     * The request key, reused as the cache key when no discussions are loaded.
     */
    private String cacheKey;


    /**
     * Constructor, takes a URL and a Context
     *
     * @param context to use for getting resources
     */
    PostThreadDiscussionDetailTask(PostThreadDiscussionDetailScreen screen, PostThreadDiscussionDetailScreen context, String url, String key, boolean post) {
        super(url, key, post);
        this.screen = screen;
        activity = context;
        cacheKey = key;
    }


    protected void handleResponse(DiscussionList response) {
        if (!activity.isFinishing()) {
            activity.showProgress(false);
            screen.hideKeyboard();

            try {
                if (response != null) {
                    Hashtable meta = (Hashtable) response.getValue("Meta");
                    if (meta != null) {
                        String message = screen.getString(R.string.post_treaded_discussion_success_msg);
                        String code = (String) meta.get("responseCode");
                        String errorMsg = (String) meta.get("responseMessage");
                        // Success is a responseCode of "200" in any letter case. A missing code
                        // throws into the catch below, so no dialog appears.
                        if (code.equalsIgnoreCase("200")) {
                            if (AppState.currentDiscussions != null) {
                                String threadId = AppState.currentDiscussions.getThreadId();
                                // Without a thread id on the loaded list, nothing is merged, but
                                // the success dialog still shows.
                                if (!HttpUtil.isBlank(threadId)) {
                                    Discussion[] newPosts = response.getDiscussions();
                                    if (newPosts != null && newPosts.length > 0) {
                                        // Only the first returned discussion is considered; it is
                                        // rebuilt as a new Discussion from its data.
                                        Discussion updatedPost = new Discussion(newPosts[0].getData());

                                        Discussion[] dets = AppState.currentDiscussions.getDiscussions();
                                        if (dets != null && dets.length > 0) {
                                            // If any loaded discussion already has the returned
                                            // post's messageId, the returned post is dropped
                                            // rather than added.
                                            for (int r = 0; r < dets.length; r++) {
                                                if (dets[r].getMessageId() != null && dets[r].getMessageId().equalsIgnoreCase(newPosts[0].getMessageId())) {
                                                    updatedPost = null;
                                                }
                                            }
                                        }

                                        if (updatedPost != null) {
                                            Discussion[] posts = new Discussion[]{new Discussion(updatedPost.getData())};
                                            // Appended under the "posts" key of the shared list,
                                            // so anything reading AppState.currentDiscussions sees
                                            // the new post.
                                            AppState.currentDiscussions.addToList("posts", posts);
                                        }
                                    }
                                }
                            } else {
                                // With no discussions loaded, the response is cached under the
                                // same key, and discussionsNeedRefresh is raised.
                                if (response != null) {
                                    AppState.threadCache.put(cacheKey, response);
                                    AppState.discussionsNeedRefresh = true;
                                }
                            }
                        } else {
                            // For example, a responseMessage of "Bad thread" gives the error
                            // string, a space, then "Bad thread"; a null message appends the text
                            // null.
                            message = screen.getString(R.string.post_treaded_discussion_error_msg) + " " + errorMsg;
                        }
                        DialogFactory.create(screen, "", screen.getString(R.string.ok),
                                null, new PostThreadDetailDialogListener(this), message).show();
                    } else {
                        // Meta is missing, so the screen closes silently.
                        screen.finish();
                    }
                } else {
                    // handle error from loading data
                    screen.finish();
                }
            } catch (Exception e) {
                // Any exception, including a bad cast of Meta or a missing code, is only logged;
                // progress was already hidden above.
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onPostExecute(Object response) {
        handleResponse((DiscussionList) response);
    }

    @Override
    protected void onPreExecute() {
        // currentPost is cleared before the request starts, so it stays null while the post is in
        // flight.
        AppState.currentPost = null;
        activity.showProgress(true);
    }
}
