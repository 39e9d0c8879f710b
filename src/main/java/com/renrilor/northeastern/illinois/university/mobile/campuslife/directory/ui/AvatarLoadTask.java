package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

/**
 * Task that fetches and displays an the icon for an entity
 */
public class AvatarLoadTask extends ImageLoadTask {
    private static Drawable defaultAvatar;

    private ImageView imageView;

    private String url;

    private ImageView.ScaleType scaleType;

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
        this.scaleType = view.getScaleType();
        // The default avatar is static and is reloaded on every construction.
        defaultAvatar = context.getResources().getDrawable(R.drawable.avatar);
    }

    protected void showBitmap(Bitmap bitmap) {
        // only add the bitmap to the provided image view if is the appropriate
        // target and the bitmap is defined
        if (bitmap != null && this.imageView.getTag().equals(this.url)) {
            this.imageView.setImageBitmap(bitmap);
            this.imageView.setVisibility(View.VISIBLE);
        } else if ((this.url == null ? this.imageView.getTag() == null : this.url.equals(this.imageView.getTag()))
                && CoursesDetailScreen.isAvatarShown()) {
            // The default avatar is set only when avatars are shown.
            this.imageView.setImageDrawable(defaultAvatar);
        }
    }

    @Override
    protected void onImageLoaded(Object result) {
        Bitmap bitmap = (Bitmap) result;
        showBitmap(bitmap);
    }
}
