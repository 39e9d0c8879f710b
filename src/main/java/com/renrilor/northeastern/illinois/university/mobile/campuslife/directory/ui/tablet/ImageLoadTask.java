/*
 * Wraps the shared image loader for tablet views. The image is requested at the view's layout
 * width and height, and it is applied only if the view's tag still holds this task's URL. The
 * scale type the view had at construction is restored before the bitmap is set. In MATRIX mode the
 * image is scaled to the view's inner width.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;


public class ImageLoadTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask {

    private String tag;
    private ImageView imageView ;
    private ImageView.ScaleType scaleType;
    /**
     * The image loading task to run. The view is tagged with the URL so that
     * a result for a view that was reused for another URL is ignored.
     */
    public ImageLoadTask(Context context, String url, ImageView imageView, boolean isPrivate, boolean usePrivateCache) {
        // The view must already have layout params, because their width and height are passed to
        // the base loader.
        super(context, url, imageView.getLayoutParams().width, imageView.getLayoutParams().height, isPrivate, usePrivateCache);
        this.imageView=imageView;
        this.tag=url;
        this.imageView.setTag(url);
        // This captured value, not the view's current one, is reapplied in applyBitmap.
        this.scaleType=imageView.getScaleType();

    }

    protected void applyBitmap(Bitmap bitmap) {

        if(bitmap != null && imageView.getTag().equals(tag)) {
            imageView.setScaleType(scaleType);
            if(imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                Matrix matrix = new Matrix();
                // For example, width 400 with 20 padding on each side gives 360; a 720-pixel-wide
                // bitmap gives scale 0.5. The same factor on both axes keeps the aspect ratio.
                float scale =  ((float) imageView.getLayoutParams().width - (float)imageView.getPaddingLeft() - (float)imageView.getPaddingRight()) / (float)bitmap.getWidth();
                matrix.postScale(scale, scale);
                imageView.setImageMatrix(matrix);
            }
            imageView.setImageBitmap(bitmap);
            // The view is made visible only after a matching bitmap is set.
            imageView.setVisibility(View.VISIBLE);

        }
    }




    @Override
    protected void onImageLoaded(Object bOb) {
        applyBitmap((Bitmap) bOb);
    }
}
