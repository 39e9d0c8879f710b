/*
 * Submits a new discussion subject for a topic through DiscussionPostsTask. Once it finishes, the
 * activity's progress indicator is hidden and the fragment reloads its threads.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiscussionPostsTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.school.model.DiscussionList;

class TabletThreadDiscussionSubmitTask extends DiscussionPostsTask {
    final TabletThreadDiscussionsFragment fragment;
    private FragmentActivity activity;
    private String topicId;
    boolean isPrivate = false;

    TabletThreadDiscussionSubmitTask(TabletThreadDiscussionsFragment fragment, FragmentActivity activity, String baseUrl,
	    String topicId, String subject, boolean isPrivate, boolean isOrganization) {
	// The superclass receives isOrganization before isPrivate, the reverse of this constructor's
	// parameter order.
	super(baseUrl, topicId, subject, isOrganization, isPrivate);

	this.fragment = fragment;
	this.activity = activity;
	this.topicId = topicId;
	this.isPrivate = isPrivate;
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
	// The returned list is not inspected: unless the activity is finishing, threads reload
	// whatever the outcome, including a null result.
	if (!activity.isFinishing()) {
	    activity.showProgress(false);

	    fragment.reloadThreads();
	}
    }

    @Override
    protected void onPostExecute(Object result) {
	handleResult((DiscussionList) result);
    }
}
