/*
 * A ListView that grows to fit its rows so that, inside a scrolling parent, it does not need to
 * scroll. onMeasure first runs the normal ListView measure to get the width. When the parent does
 * not fix the height exactly, it builds up to 50 rows from the adapter, measures each one and sums
 * their heights and dividers, clamping the total under an AT_MOST limit.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A listview that doesn't allow the user to scroll through it. 
 * In practice this class sizes the listview to its items (at most 50)
 * by overriding the onMeasure method.
 *
 */
public class NoScrollDynamicListView extends ListView{

	public NoScrollDynamicListView(Context context) {
		super(context);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}
	
	public NoScrollDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
        // With an EXACTLY spec the size the parent gave is kept.
        if (heightMode != MeasureSpec.EXACTLY) {
        	ListAdapter listAdapter = getAdapter();
        	int height = 0;
        	// A null or empty adapter leaves the height at 0.
        	if (listAdapter != null && !listAdapter.isEmpty()) {
        	   	
        		int totalHeight = 0;
            
           		// Only the first 50 rows are counted, so an 80-row adapter is measured as 50 rows.
           		final int N = Math.min(50, listAdapter.getCount());
                for (int i = 0; i < N; ++i) {
                       View listItem = listAdapter.getView(i, null, this);
                       // Rows created with no parent may have no layout params, so grouped rows
                       // get wrap-content params before they are measured.
                       if (listItem instanceof ViewGroup) {
                           listItem.setLayoutParams(new AbsListView.LayoutParams(
                                 AbsListView.LayoutParams.WRAP_CONTENT, 
                                 AbsListView.LayoutParams.WRAP_CONTENT));
                       }    
                       listItem.measure(widthMeasureSpec, heightMeasureSpec);                
                       totalHeight += listItem.getMeasuredHeight();  
                }                    
                // One divider is counted per row, so three 40 px rows with 2 px dividers give 120
                // + 6 = 126.
                height = totalHeight + getDividerHeight() * N;
        	}
        
            // Only AT_MOST clamps the result; an UNSPECIFIED spec keeps the full summed height.
            if (heightMode == MeasureSpec.AT_MOST) {
                if(height > heightSize) {
                    height = heightSize;
               	}
            }
            
            setMeasuredDimension(getMeasuredWidth(), height);
        } else {
        	
        	setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
