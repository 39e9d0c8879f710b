/*
 * Long-click handler for the discussion post list; it acts on no view but returns true, so the
 * long press is consumed and no regular click fires after it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/* package */class ThreadLongClickListener implements View.OnLongClickListener {
    final ThreadDiscussionFragment fragment;

    ThreadLongClickListener(ThreadDiscussionFragment f) {
        this.fragment = f;
    }

    public boolean onLongClick(View view) {

        switch (view.getId()) {
            case R.id.list_item_fragment_id:

                break;

        }

        return (true);
    }
}
