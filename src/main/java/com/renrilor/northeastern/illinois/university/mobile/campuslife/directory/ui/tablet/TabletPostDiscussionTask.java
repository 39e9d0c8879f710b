/*
 * Runs a thread-list request for a thread and, on the UI thread, folds the returned discussion
 * into the shared AppState post and discussion, then reloads the visible post tab. onPreExecute
 * shows the activity's progress indicator, and onPostExecute hands the result to handleResult,
 * which hides it again. On a 200 response code, with both AppState.currentDiscussion and
 * AppState.currentPost set, the first returned discussion is attached to the current post unless a
 * child with the same message id is already there. The matching entry in the current discussion's
 * posts is then overwritten with a copy of the current post. Whenever a meta table is present,
 * whatever the code, the post tab reloads, the pending post is cleared, a refresh is flagged and a
 * result dialog is shown.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ThreadListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.PostThreadDiscussionFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.net.http.util.HttpUtil;
import com.school.model.Discussion;
import com.school.model.DiscussionList;

import java.util.Hashtable;

class TabletPostDiscussionTask extends ThreadListTask {
    final TabletThreadDiscussionsFragment fragment;
    private String threadId;
    private FragmentActivity activity;

    TabletPostDiscussionTask(TabletThreadDiscussionsFragment fragment, FragmentActivity activity, String baseUrl,
	    String threadId, boolean isPrivate) {
	super(baseUrl, threadId, isPrivate);

	this.fragment = fragment;
	this.threadId = threadId;
	this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
	this.activity.showProgress(true);
    }

    /**
     * Process the results.
     * 
     * @param dt The discussion posts for the thread.
     */
    protected void handleResult(DiscussionList dt) {
	// Once the activity is finishing, all work is skipped, including hiding the progress
	// indicator, so a closing screen gets no reload or dialog.
	if (!activity.isFinishing()) {
	    activity.showProgress(false);

	    try {
		if (dt != null) {
		    // Only a result whose "Meta" table parses to non-null goes further; without it nothing
		    // reloads and no dialog appears.
		    Hashtable info = (Hashtable) dt.parseTable("Meta");
		    if (info != null) {
			// Starts as the success text; the non-200 branch overwrites it with the error text
			// followed by the server's responseMessage.
			String posRes = fragment.getString(R.string.post_treaded_discussion_success_msg);
			String code = (String) info.get("responseCode");
			String msg = (String) info.get("responseMessage");
			if (code.equalsIgnoreCase("200")) {
			    // inserted successfully, update the current
			    // thread's post
			    if (AppState.currentDiscussion != null && AppState.currentPost != null) {
				String message_id = AppState.currentPost.getMessageId();
				// A blank message id on the current post skips both the child update and the
				// replacement in the discussion's posts.
				if (!HttpUtil.isBlank(message_id)) {
				    // inserted successfully, update the current
				    // post with it
				    Discussion[] posts = dt.getDiscussions();
				    if (posts != null && posts.length > 0) {
					// Only the first returned discussion is used, copied from its data.
					Discussion post = new Discussion(posts[0].getData());
					String new_message_id = post.getMessageId();
					Discussion[] d_posts = AppState.currentPost.getPosts();
					if (null == d_posts || d_posts.length <= 0) {
					    // nothing to check
					} else {
					    // There is no break, so every existing child is compared, and any
					    // case-insensitive message-id match drops the new post. For example,
					    // children with ids a1 and b2 and a returned id B2 leave post null.
					    for (int i = 0; i < d_posts.length; i++) {
						if (d_posts[i].getMessageId() != null
							&& d_posts[i].getMessageId().equalsIgnoreCase(new_message_id)) {
						    post = null;
						}
					    }
					}

					if (post != null) {
					    Discussion[] inserted_post = new Discussion[1];
					    inserted_post[0] = new Discussion(post.getData());
					    // Hands setChildren a one-element array holding only the copy of the new
					    // post, not the existing children plus the new one.
					    AppState.currentPost.setChildren("posts", inserted_post);

					}
				    }

				    // replace the current post in the
				    // current thread's posts
				    Discussion[] d_posts = AppState.currentDiscussion.getPosts();
				    // The first entry whose message id equals the current post's id has its slot
				    // in the array from getPosts overwritten with a copy of the updated current
				    // post, and the break stops at that match.
				    if (d_posts != null && d_posts.length > 0) {
					for (int i = 0; i < d_posts.length; i++) {
					    if (!HttpUtil.isBlank(d_posts[i].getMessageId())
						    && d_posts[i].getMessageId().equalsIgnoreCase(message_id)) {
						d_posts[i] = new Discussion(AppState.currentPost.getData());
						break;
					    }
					}
				    }
				}
			    }
			} else {
			    posRes = fragment.getString(R.string.post_treaded_discussion_error_msg) + " " + msg;
			}

			// reload the page
			PostThreadDiscussionFragment postFragment = (PostThreadDiscussionFragment) fragment.pagerAdapter
				.getItem(fragment.currentTab);
			// The fragment is fetched from the pager adapter at the owning fragment's current tab
			// and reloaded with the static courses URL and privacy flag plus the section id.
			if (postFragment != null) {
			    // reload the thread
			    postFragment.loadThread(TabletCoursesScreen.coursesUrl, fragment.sectionId, TabletCoursesScreen.isPrivate, true);

			    // reset the selection in listview
			    if (postFragment.getListView() != null) {
				postFragment.getListView().setSelectionAfterHeaderView();
			    }
			}

			// Both success and error codes reach these lines, so a failed post also clears
			// AppState.pendingPost and asks for a refresh.
			AppState.pendingPost = null;
			AppState.refreshNeeded = true;

			// No negative button is given, and the OK listener only dismisses the dialog.
			DialogFactory.create(fragment.getActivity(), posRes, fragment.getString(R.string.ok), null, // negative
				new TabletPostDialogListener(this)).show();
		    }
		}
	    } catch (Exception ex) {
		// Any exception while parsing or updating, such as a failed cast, is printed and swallowed
		// after the progress indicator is already hidden.
		ex.printStackTrace();
	    }
	}
    }

    @Override
    protected void onPostExecute(Object result) {
	handleResult((DiscussionList) result);
    }
}
