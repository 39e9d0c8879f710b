/*
 * Sends a reply to a post through ThreadListTask and, on the UI thread, merges the returned
 * discussion into shared AppState before showing a result dialog. A 200 response starts a forced
 * prefetch of the thread and then takes one of two paths. With no current discussion, the returned
 * discussion is appended to the cached list in AppState.threadsByKey, becomes the current
 * discussion, and the fragment's listener is told. Otherwise it is added to the current
 * discussion's posts unless its message id is already there. Any other code switches the dialog
 * text to the error message. Dismissing the dialog reloads the threads, and a missing result or
 * meta triggers that reload at once.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.PrefetchTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ThreadListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.net.http.util.HttpUtil;
import com.school.model.DataObject;
import com.school.model.Discussion;
import com.school.model.DiscussionList;

class TabletTreadedPostTask extends ThreadListTask {
    final TabletThreadDiscussionsFragment fragment;
    private String threadId;
    private FragmentActivity activity;

    TabletTreadedPostTask(TabletThreadDiscussionsFragment fragment, FragmentActivity activity, String baseUrl,
	    String post_id, boolean isPrivate) {
	super(baseUrl, post_id, isPrivate);

	this.fragment = fragment;
	// Holds the post id passed in, which keys both the prefetch and AppState.threadsByKey.
	this.threadId = post_id;
	this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
	// Clears the shared current post before the request, so no earlier post is held while the
	// reply is sent.
	AppState.currentPost = null;
	activity.showProgress(true);
    }

    /**
     * Process the results.
     * 
     * @param dt The discussion posts for the thread.
     */
    protected void handleResult(DiscussionList dt) {
	if (!activity.isFinishing()) {
	    activity.showProgress(false);

	    try {
		if (dt != null) {
		    Hashtable info = (Hashtable) dt.parseTable("Meta");
		    if (info != null) {
			String posRes = fragment.getString(R.string.post_treaded_discussion_success_msg);
			String code = (String) info.get("responseCode");
			String msg = (String) info.get("responseMessage");
			if (code.equalsIgnoreCase("200")) {
			    // force reload the thread, discussion
			    PrefetchTask prefetchTask = new PrefetchTask(TabletCoursesScreen.coursesUrl, threadId, true, true, "descending");
			    // Runs on the shared pool executor, alongside the rest of this handler rather than
			    // before it.
			    prefetchTask.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);

			    // reload so we can display the newly inserted
			    // response
			    if (AppState.currentDiscussion == null) {
				Discussion[] posts = dt.getDiscussions();
				if (posts != null && posts.length > 0) {
				    Discussion post = posts[0];
				    // For example, a cached list with 3 discussions plus the reply gives dt 4
				    // children, in cached order with the reply last. With no cached list, dt is
				    // stored as returned.
				    DiscussionList cached_dt = (DiscussionList) AppState.threadsByKey.get(threadId);
				    if (cached_dt != null) {
					List<Discussion> all_posts = new ArrayList<Discussion>();
					Discussion[] d_posts = cached_dt.getDiscussions();
					if (d_posts != null && d_posts.length > 0) {
					    all_posts.addAll(Arrays.asList(d_posts));
					}

					all_posts.add(post);
					dt.setChildren("Discussions", (DataObject[]) all_posts
						.toArray(new Discussion[all_posts.size()]));
					AppState.threadsByKey.put(threadId, dt);
				    } else {
					AppState.threadsByKey.put(threadId, dt);
				    }

				    // The reply itself becomes the current discussion, and the listener is then
				    // notified with the discussions action.
				    AppState.currentDiscussion = post;

				    fragment.taskListener.onProgressChanged(TabletCoursesScreen.discussionsAction);
				}
			    } else {
				String thread_id = AppState.currentDiscussion.getThreadId();
				// A blank thread id on the current discussion skips the merge, though the success
				// dialog still shows.
				if (!HttpUtil.isBlank(thread_id)) {
				    Discussion[] posts = dt.getDiscussions();
				    if (posts != null && posts.length > 0) {
					// Only the first returned discussion is merged, as a copy of its data.
					Discussion post = new Discussion(posts[0].getData());
					Discussion[] d_posts = AppState.currentDiscussion.getPosts();
					if (null == d_posts || d_posts.length <= 0) {
					    // nothing to check
					} else {
					    // If any existing post has the reply's message id, nothing is inserted,
					    // so the reply is not added twice.
					    for (int i = 0; i < d_posts.length; i++) {
						if (d_posts[i].getMessageId() != null
							&& d_posts[i].getMessageId().equalsIgnoreCase(post.getMessageId())) {
						    post = null;
						    break;
						}
					    }
					}

					if (post != null) {
					    List<Discussion> merged_posts = new ArrayList<Discussion>();
					    if (d_posts != null && d_posts.length > 0) {
						merged_posts.addAll(Arrays.asList(d_posts));
					    }
					    merged_posts.add(new Discussion(post.getData()));
					    Discussion[] inserted_post = merged_posts.toArray(new Discussion[merged_posts.size()]);
					    // The "posts" children are set to the existing posts followed by the reply.
					    AppState.currentDiscussion.setChildren("posts", inserted_post);
					}
				    }
				}
			    }
			} else {
			    // With a non-200 code, no prefetch starts, no shared state changes, and the dialog
			    // shows the error text followed by responseMessage.
			    posRes = fragment.getString(R.string.post_treaded_discussion_error_msg) + " " + msg;
			}

			// The dialog is built on the task's activity, and its OK listener reloads the threads.
			DialogFactory.create(activity, posRes, fragment.getString(R.string.ok), null, // negative
				new TabletTreadedPostDialogListener(this)).show();
		    } else {
			// reload the thread
			fragment.reloadThreads();
		    }
		} else {
		    // reload the thread
		    fragment.reloadThreads();
		}
	    } catch (Exception ex) {
		// Exceptions are printed and swallowed, so no dialog or reload follows them.
		ex.printStackTrace();
	    }
	}
    }

    @Override
    protected void onPostExecute(Object result) {
	handleResult((DiscussionList) result);
    }
}
