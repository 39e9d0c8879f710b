package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

/**
 * Row click listener for the thread list. onClick takes no action, so row taps have no effect.
 */
class PostThreadDiscussionClickListener
        implements
        View.OnClickListener {
    final PostThreadDiscussionFragment fragment;


    /**
     * Constructor to set the parent
     *
     * @param fragment instance that created the listener
     */
    PostThreadDiscussionClickListener(PostThreadDiscussionFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
    }

}
