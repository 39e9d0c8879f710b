/*
 * Click handler that closes the image detail activity by finishing it, which returns to the
 * previous screen in the back stack.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class ImageDetailCloseListener implements View.OnClickListener {

    final ImageDetailActivity activity;

    ImageDetailCloseListener(ImageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
