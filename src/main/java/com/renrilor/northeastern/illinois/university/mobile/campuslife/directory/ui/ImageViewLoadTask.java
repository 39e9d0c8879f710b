/*
 * Image load task for the home screen that puts a delivered bitmap on a target view. Image views
 * get a copy scaled to the requested width and height; other views get the unscaled bitmap as
 * their background drawable.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

class ImageViewLoadTask extends ImageLoadTask {

    private View target = null;
    /**
     * The requested size is kept here so the delivered bitmap can be scaled to it.
     */
    private int width2 = 0;
    private int height2 = 0;
    final HomeScreen screen;

    public ImageViewLoadTask(HomeScreen screen, Context context, String url, View target, int width, int height) {
        super(context, url, width, height, false, false);
        this.screen = screen;
        this.target = target;
        width2 = width;
        height2 = height;
    }

    protected void setBitmap(Bitmap bitmap) {

        // Skips delivery when the screen is gone or finishing, so a late load does not touch
        // views.
        if(screen==null || screen.getApplicationContext() == null || screen.isFinishing()) return;

        // A null bitmap leaves the target unchanged.
        if (bitmap != null) {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageBitmap(Bitmap.createScaledBitmap(bitmap, width2, height2, true));
            } else if (target instanceof View) {

                // The drawable takes its density from the screen's resources; no scaling is done,
                // so the background is drawn to the view's bounds.
                BitmapDrawable drawable = new BitmapDrawable(screen.getResources(), bitmap);
                target.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    protected void onImageLoaded(Object bitmap) {
        setBitmap((Bitmap) bitmap);
    }
}
