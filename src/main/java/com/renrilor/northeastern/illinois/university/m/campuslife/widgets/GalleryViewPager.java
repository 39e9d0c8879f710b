/*
 * Gates a ViewPager's paging on the state of the TouchImageView in touchImage. Each touch hook
 * measures the horizontal move since the last down event. It passes the event to the pager only if
 * the image allows paging, the move goes in a direction the image allows, or, with no measured
 * move, the image allows either direction.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	public TouchImageView touchImage;
	PointF lastDownPoint;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Records the first pointer on down; for up and move, returns the x and y offsets from that
	 * point, and null for any other action.
	 */
	private float[] getSwipeDelta(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			 
	        case MotionEvent.ACTION_DOWN:
	        {	        
	        	lastDownPoint = new PointF(event.getX(0), event.getY(0));	        	
	        	break;
	        }
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_MOVE:
	        {	        	
	        	PointF endPoint = new PointF(event.getX(0), event.getY(0));
	        	return new float[] { endPoint.x - lastDownPoint.x, endPoint.y - lastDownPoint.y };
	        }
		}
		
		return null;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean toReturn = false;
		
        // 255 is the action mask. On ACTION_UP the pager always sees the event, with that result
        // discarded, and may see it again if a branch below matches.
        if ((event.getAction() & 255) == MotionEvent.ACTION_UP)
        	super.onInterceptTouchEvent(event);
        
        //Check which way the swipe was
		float[] swipe = getSwipeDelta(event);
        
        //Pass on the event if the image allows paging or if the swipe goes
        //in a direction the image allows.
		if(touchImage.isPagingAllowed())
		{
			toReturn = super.onInterceptTouchEvent(event);
		}
		else if(swipe != null && touchImage.canSwipeLeft && (swipe[0] < 0))
		{
			// A negative x offset means a leftward move: down at 300 and move to 250 gives -50,
			// which passes only when canSwipeLeft is set.
			toReturn =  super.onInterceptTouchEvent(event);
		}
		else if(swipe != null && touchImage.canSwipeRight && (swipe[0] > 0))
		{
			toReturn = super.onInterceptTouchEvent(event);
		}
		else if(swipe == null && (touchImage.canSwipeRight || touchImage.canSwipeLeft))
		{
			toReturn = super.onInterceptTouchEvent(event);
		}
		 
		return toReturn;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean toReturn = false;
		
	    // Same gating as onInterceptTouchEvent, applied to the pager's own touch handling.
	    if ((event.getAction()&255) == MotionEvent.ACTION_UP)
        	super.onTouchEvent(event);
        
	    //Check which way the swipe was
		float[] swipe = getSwipeDelta(event);
        
        //Pass on the event if the image allows paging or if the swipe goes
        //in a direction the image allows.
		if(touchImage.isPagingAllowed())
		{
			toReturn =  super.onTouchEvent(event);
		}
		else if(swipe != null && touchImage.canSwipeLeft && (swipe[0] < 0))
		{
			toReturn =  super.onTouchEvent(event);
		}
		else if(swipe != null && touchImage.canSwipeRight && (swipe[0] > 0))
		{
			toReturn =  super.onTouchEvent(event);
		}
		else if(swipe == null && (touchImage.canSwipeRight || touchImage.canSwipeLeft))
		{
			toReturn =  super.onTouchEvent(event);
		}
		
		return toReturn;
	}
}
