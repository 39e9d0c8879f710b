package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * ScrollView with a themed background.
 */
public class BackgroundLayout$CustomScrollView extends ScrollView {
    public BackgroundLayout$CustomScrollView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public BackgroundLayout$CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        // Theme comes from attribute 0 (default 0) and style group from attribute 1 (default 6).
        // No radii are passed.
        setBackgroundDrawable(BackgroundLayout.getStyledBackground(
            		 context, a.getInt(0, 0), 
	                     a.getInt(1, 6)
	                    )
        );
        a.recycle();
    }
    
    public BackgroundLayout$CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        // Unlike the three-argument constructors of several other views here, this one reads the
        // attributes too.
        setBackgroundDrawable(BackgroundLayout.getStyledBackground(
            		 context, a.getInt(0, 0), 
	                     a.getInt(1, 6)
	                    )
        );
        a.recycle();
    }              
}
