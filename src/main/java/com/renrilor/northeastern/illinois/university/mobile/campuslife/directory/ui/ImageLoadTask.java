/*
 * Loads an image for one ImageView, asking the parent task for a bitmap sized to the view's layout
 * width and height, and shows it once loaded. The view is tagged with its URL at construction, so
 * a late result is dropped if the view has since been retagged for another URL. The scale type
 * read at construction is restored before display.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

public class ImageLoadTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask
{
    private ImageView imageView;
    private String imageUrl2;
    private ImageView.ScaleType scaleType;
    
    /**
     * @param context current context
     * @param imageUrl image url
     * @param imageView view that'll get image
     * @param disableCache disable caching
     * @param requireAuth whether authentication is required
     * @see com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask#ImageLoadTask(Context, String, int, int, boolean, boolean)
     */
    public ImageLoadTask(Context context, String imageUrl, ImageView imageView, boolean disableCache, boolean requireAuth) 
    {
        // The view must already have layout parameters, since their width and height size the
        // request.
        super(context, imageUrl, imageView.getLayoutParams().width, imageView.getLayoutParams().height, disableCache, requireAuth);

        this.imageView = imageView;
        this.imageUrl2 = imageUrl;
        
        this.imageView.setTag(imageUrl);
        this.scaleType = imageView.getScaleType();
    }
    
    protected void showBitmap(Bitmap image)
    {
        // A null bitmap, or a tag changed by a newer load, leaves the view as it is.
        if (image != null && this.imageView.getTag().equals(imageUrl2))
        {
            this.imageView.setScaleType(scaleType);
        
            // In MATRIX mode the image is scaled evenly to the view's inner width. For a
            // 200-pixel-wide view with 10 pixels of padding on each side and a 90-pixel image, sx
            // = 180 / 90 = 2.0.
            if(this.imageView.getScaleType() == ImageView.ScaleType.MATRIX)
            {
                float sx = (((float)this.imageView.getLayoutParams().width) - 
                        this.imageView.getPaddingLeft() - this.imageView.getPaddingRight()) / image.getWidth();
                
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(sx, sx);
                this.imageView.setImageMatrix(scaleMatrix);
            }
   
            this.imageView.setImageBitmap(image);
            this.imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onImageLoaded(Object result)
    {
        showBitmap((Bitmap) result);
    }
}
