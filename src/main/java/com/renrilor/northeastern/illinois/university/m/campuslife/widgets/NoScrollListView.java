package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Custom listview that doesn't scroll. In practice this class sizes
 * the listview to show all of its rows. 
 * 
 * @see NoScrollDynamicListView
 *
 */
public class NoScrollListView extends ListView{

	public NoScrollListView(Context context) {
		super(context);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}
	
	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // An unspecified height makes super report the height the list would want.
        super.onMeasure(widthMeasureSpec,  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // height of a single row, estimated from the list when no row can be measured
        int singleItemHeight = this.getMeasuredHeight() + this.getDividerHeight() - (this.getListPaddingTop() + this.getListPaddingBottom() + 2 * this.getVerticalFadingEdgeLength());

        // Only row 0 is measured, and every row is taken to be that height.
        if(this.getAdapter() != null && this.getAdapter().getCount() > 0) {
           View listItem = this.getAdapter().getView(0, null, this);
           if (listItem != null){
        	   listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
               singleItemHeight = listItem.getMeasuredHeight() + this.getDividerHeight();
           }
        }
        
        int scrollBarHeight = this.getListPaddingTop() + this.getListPaddingBottom();
        // For example, five 48px rows with 1px dividers and 8px of list padding give 5 × 49 + 8 =
        // 253.
        int h = singleItemHeight*this.getCount() + scrollBarHeight;
        setMeasuredDimension(getMeasuredWidth(), h);
    }
}
