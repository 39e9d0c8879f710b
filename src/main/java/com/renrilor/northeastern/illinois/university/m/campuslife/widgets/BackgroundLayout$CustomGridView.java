package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * GridView with a BackgroundLayout background. Attribute 0 is the theme (default 0) and attribute
 * 1 the style group (default 6).
 */
public class BackgroundLayout$CustomGridView extends GridView {
    public BackgroundLayout$CustomGridView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public BackgroundLayout$CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        // No radii are passed, so style group 6 gives square corners. When both attributes are
        // missing the result matches the default background.
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
                context, a.getInt(0, 0), 
                 a.getInt(1, 6)
            )
        );
        a.recycle();
    }

    public BackgroundLayout$CustomGridView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
            		 context, a.getInt(0, 0), 
	                     a.getInt(1, 6)
            )
        );
        a.recycle();
    }
}
