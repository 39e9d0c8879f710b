package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * LinearLayout with a themed background. There is no three-argument constructor.
 */
public class BackgroundLayout$CustomLinearLayout extends LinearLayout {
    public BackgroundLayout$CustomLinearLayout(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public BackgroundLayout$CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        // Theme comes from attribute 0 (default 0) and style group from attribute 1 (default 6),
        // with no radii, so group 6 is square.
        setBackgroundDrawable(
        		 BackgroundLayout.getStyledBackground(
	                		 context, a.getInt(0, 0), 
		                     a.getInt(1, 6)
	                    )
        );
		
        a.recycle();
    }

}
