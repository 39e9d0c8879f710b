package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

/**
 * Task that fetches and displays an the icon for an entity
 */
public class AvatarLoadTask extends ImageLoadTask {
    private ImageView imageView;

    private String url;

    /**
     * Width and height come from the view's layout params, so match_parent or wrap_content arrive
     * as their negative constants, not pixels.
     */
    public AvatarLoadTask(Context context, String url, ImageView view, boolean needsAuth, boolean resizeToView) {
        // Use the image view layout params for the height and width of the image
        super(context, url, view.getLayoutParams().width, view.getLayoutParams().height, needsAuth, resizeToView);
        this.imageView = view;
        this.url = url;
        // Tag the view with the URL so only the matching image is shown in it
        this.imageView.setTag(url);
    }

    protected void showBitmap(Bitmap bitmap) {
        // only add the bitmap to the provided image view if is the appropriate
        // target and the bitmap is defined
        if (bitmap != null && this.imageView.getTag().equals(this.url)) {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onBitmapLoaded(Object result) {
        Bitmap bitmap = (Bitmap) result;
        showBitmap(bitmap);
    }
}
