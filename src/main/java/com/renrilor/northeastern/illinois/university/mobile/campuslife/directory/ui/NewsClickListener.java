/*
 * Receives clicks and takes no action on them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class NewsClickListener implements View.OnClickListener {
    final NewsChildFragment fragment;

    NewsClickListener(NewsChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
