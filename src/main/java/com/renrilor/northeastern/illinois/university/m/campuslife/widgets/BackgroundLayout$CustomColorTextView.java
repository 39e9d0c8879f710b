package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;

/**
 * Sets only the normal button text colour. In every constructor the background is left as TextView
 * sets it.
 */
public class BackgroundLayout$CustomColorTextView extends TextView {
    public BackgroundLayout$CustomColorTextView(Context context) {
        super(context);
        setTextColor(ThemeColors.getTextButtonNormalColor(context));
    }
    public BackgroundLayout$CustomColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ThemeColors.getTextButtonNormalColor(context));
            
    }
    public BackgroundLayout$CustomColorTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
    	 super(context, attrs, defStyle);
        setTextColor(ThemeColors.getTextButtonNormalColor(context));
          
    }
}
