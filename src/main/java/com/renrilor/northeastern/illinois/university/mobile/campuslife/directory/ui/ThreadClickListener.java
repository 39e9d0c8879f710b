/*
 * Handles taps on items of the discussion post list: it stores the tapped post, read from the tag
 * of the item's parent view, in AppState.currentPost, refreshes the list on phones, and reports
 * the post to the fragment's task listener with code 5 on tablets or 4 on phones. Taps on other
 * view ids do nothing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.Discussion;

/* package */class ThreadClickListener implements View.OnClickListener {
    final ThreadDiscussionFragment fragment;

    ThreadClickListener(ThreadDiscussionFragment f) {
        this.fragment = f;
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.list_item_fragment_id:

                // The Discussion is the row tag that DiscussionThreadAdapter.getView sets on the
                // parent view.
                AppState.currentPost = (Discussion) ((View) view.getParent()).getTag();

                if (!DeviceUtils.isTablet(fragment.getActivity())) {
                    if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
                }

                if (DeviceUtils.isTablet(fragment.getActivity())) {
                    fragment.taskListener.onWarning(AppState.currentPost, 5);
                } else fragment.taskListener.onWarning(AppState.currentPost, 4);

                break;
        }
    }
}
