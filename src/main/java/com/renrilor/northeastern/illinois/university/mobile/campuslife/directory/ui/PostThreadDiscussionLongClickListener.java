package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

/**
 * Holds the creating fragment. The handler does no work beyond consuming the event.
 */
class PostThreadDiscussionLongClickListener
        implements View.OnLongClickListener {
    final PostThreadDiscussionFragment fragment;


    /**
     * Constructor to set the parent
     *
     * @param fragment instance that created the listener
     */
    PostThreadDiscussionLongClickListener(PostThreadDiscussionFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean onLongClick(View v) {
        final int viewId = v.getId();

        // Returning true marks the long press as handled, so no click is delivered after it.
        return true;
    }

}
