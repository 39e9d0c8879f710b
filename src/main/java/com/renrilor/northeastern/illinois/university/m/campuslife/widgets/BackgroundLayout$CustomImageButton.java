package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * ImageButton with a BackgroundLayout background, picked from attribute 0 (theme) and attribute 1
 * (style group).
 */
public class BackgroundLayout$CustomImageButton extends ImageButton {
    public BackgroundLayout$CustomImageButton(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public BackgroundLayout$CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        float[] radii = new float[8];
        // Indices 2, 3, 5 and 4 feed top-left, top-right, bottom-right and bottom-left, in that
        // order. Each unset corner uses Corners.DEFAULT_RADIUS.
        radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
        radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
        radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
        radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);
        
        
        // The defaults, theme 0 and group 6, match getDefaultBackground's colours, but the radii
        // round the corners here.
        setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, a.getInt(0, 0), a.getInt(1, 6), radii));

        a.recycle();
    }

    public BackgroundLayout$CustomImageButton(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        float[] radii = new float[8];
        radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
        radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
        radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
        radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);
        
        setBackgroundDrawable(
            BackgroundLayout.createStyledBackground(
                context, 
                a.getInt(0, 0), 
                a.getInt(1, 6),
                radii
            )
        );
        a.recycle();
    }
}
