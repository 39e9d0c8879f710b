package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * ImageView with a themed background.
 */
public class BackgroundLayout$CustomImageView extends ImageView {
    public BackgroundLayout$CustomImageView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }
    public BackgroundLayout$CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        // No radii are passed, so style group 6 corners are square.
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
                context, 
                a.getInt(0, 0),
                a.getInt(1, 6)
            )
        );
        a.recycle();
    }

    public BackgroundLayout$CustomImageView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        // This constructor reads no attributes, so the background is always the default one.
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }        
}
