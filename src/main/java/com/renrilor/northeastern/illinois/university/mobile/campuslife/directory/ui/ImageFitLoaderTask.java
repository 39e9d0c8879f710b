/*
 * Loads an image through ImageLoadTask and shows it in the given ImageView. When that view uses
 * the MATRIX scale type, the image is scaled to fit the view's width.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

class ImageFitLoaderTask extends ImageLoadTask
{
    final DirectoryDetailScreen screen;
    final ImageView imageView;
    
    ImageFitLoaderTask(final DirectoryDetailScreen screen, final Context context, final String urlStr, final ImageView view, final boolean useCaching, final boolean useTint, final ImageView imageView) {
        super(context, urlStr, view, useCaching, useTint);
        this.screen = screen;
        this.imageView = imageView;
    }
    
    @Override
    protected void showBitmap(final Bitmap bitmap) {
        // A null bitmap leaves the view unchanged.
        if (bitmap != null) {
            if (this.imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                // Scale is the inner width over the bitmap width. Example: layout width 300 px,
                // padding 10 and 10, bitmap 140 px gives 280/140 = 2.0. It reads
                // layoutParams.width, so the view needs a fixed pixel width.
                final float scale = ((float) this.imageView.getLayoutParams().width - this.imageView.getPaddingLeft() - this.imageView.getPaddingRight()) / bitmap.getWidth();
                final Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                this.imageView.setImageMatrix(matrix);
            }
            this.imageView.setImageBitmap(bitmap);
        }
    }
    
    @Override
    protected void onImageLoaded(Object result) {
        this.showBitmap((Bitmap)result);
    }
}
