package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * ViewPager that, when expanded, takes as much height as its content asks for, ignoring the
 * parent's limit.
 */
public class ExpandableHeightPagerView extends ViewPager {

	boolean expanded = false;

	public ExpandableHeightPagerView(Context context) {
		super(context);
	}

	public ExpandableHeightPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if(isExpanded())
		{
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(
				MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			// The measured height is written into the layout params, which must already exist at
			// measure time.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
