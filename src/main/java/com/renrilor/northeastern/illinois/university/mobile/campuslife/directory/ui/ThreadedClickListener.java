/*
 * Handles taps on items of the threaded discussions list: it stores the tapped Discussion, taken
 * from the tag of the item's parent view, in AppState.currentDiscussion, refreshes the fragment's
 * adapter on phones, and passes the discussion to the fragment's listener with code 4 on phones
 * and tablets alike.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.Discussion;

class ThreadedClickListener implements View.OnClickListener {
    final ThreadedDiscussionsFragment fragment;

    ThreadedClickListener(ThreadedDiscussionsFragment f) {
        this.fragment = f;
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.list_item_fragment_id:

                com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.currentDiscussion = (Discussion) ((View) view.getParent()).getTag();

                if (!com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils.isTablet(fragment.getActivity())) {
                    if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
                }

                fragment.listener.onWarning(com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.currentDiscussion, 4);

                break;
        }
    }
}
