/*
 * Selects the position equal to the list's item count, one past the last row, to bring the
 * fragment's list to its bottom after a reply is posted.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class ScrollToBottomRunnable
        implements Runnable {
    final PostThreadDiscussionTask task;
    final PostThreadDiscussionFragment fragment;


    ScrollToBottomRunnable(PostThreadDiscussionTask task, PostThreadDiscussionFragment fragment) {
        this.task = task;
        this.fragment = fragment;
    }


    @Override
    public void run() {
        fragment.getListView().setSelection(fragment.getListView().getCount());
    }

}
