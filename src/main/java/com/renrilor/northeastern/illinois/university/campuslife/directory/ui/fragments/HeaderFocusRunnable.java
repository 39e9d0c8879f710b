/*
 * When run, looks up the header icon in the fragment's activity, sends it an accessibility event
 * and makes it focusable; the activity and that view must exist at that time.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class HeaderFocusRunnable implements Runnable {

    final ImportantNumberDetailFragment fragment;

    HeaderFocusRunnable(ImportantNumberDetailFragment detailFragment)
    {
        super();
        fragment = detailFragment;
    }

    @Override
    public void run()
    {
        ImageView imageView = (ImageView)fragment.getActivity().findViewById(R.id.header_icon_view_id);
        imageView.sendAccessibilityEvent(8);
        imageView.setFocusable(true);
    }
}
