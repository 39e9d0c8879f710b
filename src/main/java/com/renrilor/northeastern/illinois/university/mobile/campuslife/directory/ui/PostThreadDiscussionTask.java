/*
 * Sends a reply to a post as a ThreadListTask. On completion it adds the returned reply to
 * AppState.currentPost, copies that post back over its match in AppState.currentDiscussions,
 * reloads the thread in the screen's list fragment, scrolls to the bottom and shows a result
 * dialog. handleResponse does nothing once the activity is finishing. A null response, or one
 * without Meta, only hides progress. Whenever Meta is present, on success or error, it also clears
 * AppState.pendingPost and raises postsChanged.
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

class PostThreadDiscussionTask
        extends
        ThreadListTask {
    final PostThreadDiscussionScreen screen;
    private PostThreadDiscussionScreen activity;
    /**
     * The request key, which is also passed as the second id to loadThread on refresh.
     */
    private String threadId;


    /**
     * Constructor, takes a URL and a Context
     *
     * @param context to use for getting resources
     */
    PostThreadDiscussionTask(PostThreadDiscussionScreen screen, PostThreadDiscussionScreen context, String url, String key, boolean post) {
        super(url, key, post);
        this.screen = screen;
        activity = context;
        threadId = key;

    }


    protected void handleResponse(DiscussionList response) {
        if (!activity.isFinishing()) {
            activity.showProgress(false);
            screen.onProgressChanged(0);

            if (response != null) {

                try {
                    Hashtable meta = (Hashtable) response.getValue("Meta");
                    if (meta != null) {
                        String message = screen.getString(R.string.post_treaded_discussion_success_msg);
                        String code = (String) meta.get("responseCode");
                        String errorMsg = (String) meta.get("responseMessage");
                        // Any other code counts as an error. A null code throws into the catch
                        // below and skips the refresh and the dialog.
                        if (code.equalsIgnoreCase("200")) {
                            if (AppState.currentDiscussions != null && AppState.currentPost != null) {
                                String messageId = AppState.currentPost.getMessageId();
                                if (!HttpUtil.isBlank(messageId)) {
                                    Discussion[] posts = response.getDiscussions();
                                    if (posts != null && posts.length > 0) {
                                        Discussion updatedPost = new Discussion(posts[0].getData());

                                        // The reply's message id decides duplicates: if the
                                        // current post's replies already hold it, ignoring case,
                                        // the reply is not appended again.
                                        String id = updatedPost.getMessageId();

                                        Discussion[] dets = AppState.currentPost.getPosts();
                                        if (dets != null && dets.length > 0) {
                                            for (int r = 0; r < dets.length; r++) {
                                                if (dets[r].getMessageId() != null && dets[r].getMessageId().equalsIgnoreCase(id)) {
                                                    updatedPost = null;
                                                }
                                            }
                                        }

                                        if (updatedPost != null) {
                                            Discussion[] p = new Discussion[]{new Discussion(updatedPost.getData())};
                                            AppState.currentPost.addToList("posts", p);
                                        }
                                    }

                                    // Runs even when no reply came back: every entry whose message
                                    // id matches the current post's is replaced by a Discussion
                                    // built from the current post's data, so the thread list
                                    // reflects the added reply.
                                    Discussion[] dets = AppState.currentDiscussions.getDiscussions();
                                    if (dets != null && dets.length > 0) {
                                        for (int r = 0; r < dets.length; r++) {
                                            if (!HttpUtil.isBlank(dets[r].getMessageId()) && dets[r].getMessageId().equalsIgnoreCase(messageId)) {
                                                dets[r] = new Discussion(AppState.currentPost.getData());
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            message = screen.getString(R.string.post_treaded_discussion_error_msg) + " " + errorMsg;
                        }
                        // The fragment is looked up in the R.id.list container; if it is absent,
                        // the refresh and scroll are skipped but the dialog still shows.
                        PostThreadDiscussionFragment frag = (PostThreadDiscussionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list);

                        if (frag != null) {
                            // refresh the list
                            frag.loadThread(screen.threadId, threadId, true, true);

                            if (frag.getListView() != null) {
                                // Posting the runnable defers the scroll until work already queued
                                // for the list has run, instead of scrolling right away.
                                frag.getListView().post(new ScrollToBottomRunnable(this, frag));
                            }
                        }

                        // Both flags are reset on success and on error alike.
                        AppState.pendingPost = null;
                        AppState.postsChanged = true;
                        DialogFactory.create(screen, "", screen.getString(R.string.ok),
                                null, new PostThreadDiscussionDialogListener(this), message).show();
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; progress was already hidden before the try.
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onPostExecute(Object response) {
        handleResponse((DiscussionList) response);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress(true);
    }
}
