package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * RelativeLayout with a themed background.
 */
public class BackgroundLayout$CustomRelativeLayout extends RelativeLayout {
    public BackgroundLayout$CustomRelativeLayout(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public BackgroundLayout$CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        // Theme comes from attribute 0 (default 0) and style group from attribute 1 (default 6).
        // No radii are passed.
        setBackgroundDrawable(
        		 BackgroundLayout.getStyledBackground(
	                		 context, a.getInt(0, 0), 
		                     a.getInt(1, 6)
	                    )
        );

        a.recycle();
    }
    
    public BackgroundLayout$CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor ignores attrs, so the background is always the default one.
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }          
}
