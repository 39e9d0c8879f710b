/*
 * Loads an image through the tablet ImageLoadTask for the directory details fragment. The bitmap
 * goes into the second ImageView given to the constructor, not the one handed to the base loader
 * for sizing and tagging, so the parent's tag check is not applied to it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

class DetailImageLoadTask extends ImageLoadTask {
    final ImageView imageView;
    final TabletDirectoryDetailsFragment fragment;

    DetailImageLoadTask(TabletDirectoryDetailsFragment tabletdirectorydetailsfragment, Context context, String s, ImageView imageview, boolean flag, boolean flag1, ImageView imageview1)
    {
        super(context, s, imageview, flag, flag1);
        fragment = tabletdirectorydetailsfragment;
        imageView = imageview1;
    }

    @Override
    protected void applyBitmap(Bitmap bitmap)
    {
        // A null bitmap leaves the target view unchanged.
        if (bitmap != null) {
            if(imageView.getScaleType() == android.widget.ImageView.ScaleType.MATRIX)
            {
                Matrix matrix = new Matrix();
                // Scales to the view's inner width taken from its layout params. For example,
                // width 300 with 10 padding on each side gives 280, and a 560-pixel-wide bitmap
                // gets factor 0.5 on both axes.
                float f = (float) imageView.getLayoutParams().width - (float)imageView.getPaddingLeft() - (float)imageView.getPaddingRight();
                float f1 = f / ((float)bitmap.getWidth());
                matrix.postScale(f1, f1);
                imageView.setImageMatrix(matrix);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onImageLoaded(Object obj)
    {
        applyBitmap((Bitmap)obj);
    }
}
