/*
 * Sizes a GridView for home panels: the column width is the panel bitmap's width, using the large
 * variant above 900 px of screen height.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

public class HomeGridView extends GridView {

	public HomeGridView(Context context) {		
		super(context);
		configureGrid();
	}

	public HomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureGrid();
	}

	private void configureGrid() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        Bitmap bitmap;

        if (displayMetrics.heightPixels > 900)
        {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_panel_xl);
        }
        else
		{
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_panel);
		}

        // 2.25dp rounded to pixels; the spacing is doubled on screens wider than 500 px, while the
        // side padding stays twice the undoubled value. At density 2 and width 720: (int)(5.0) =
        // 5, spacing 10, padding 10.
        int gridHorizontalSpacing = (int)(2.25 * displayMetrics.density + 0.5);
        int spacing = gridHorizontalSpacing;
        if (displayMetrics.widthPixels > 500) 
        {
            // wider screens get double spacing
            spacing *= 2;
        }

        setColumnWidth(bitmap.getWidth());
        setVerticalSpacing(spacing);
        setHorizontalSpacing(spacing);
        setPadding(gridHorizontalSpacing * 2, 0, gridHorizontalSpacing * 2, 0);
        // The bitmap is needed only for its width, so it is released right after.
        bitmap.recycle();
	}
}
