package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * ImageButton whose background comes from BackgroundLayout, chosen by the View styleable
 * attributes.
 */
public class BackgroundLayout$CustomBorderLessImageButton extends ImageButton{
	public BackgroundLayout$CustomBorderLessImageButton(Context context) {
		super(context);
		setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
	}
		public BackgroundLayout$CustomBorderLessImageButton(Context context, AttributeSet attrs) {
			super (context,attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
			float[]radii =new float[8];
			// Attribute indices 2, 3, 5 and 4 feed top-left, top-right, bottom-right and
			// bottom-left in that order, so index 5 is bottom-right and index 4 is bottom-left.
			// Each unset corner uses Corners.DEFAULT_RADIUS.
			radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
			radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
			radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
			radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);


			// The defaults, theme 0 and style group 6, match getDefaultBackground, but here the
			// corners are rounded by radii.
			setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, a.getInt(0, 0), a.getInt(1, 6), radii));
	
			// Recycled after the last read; the TypedArray must not be read after this.
			a.recycle();
		}
		public BackgroundLayout$CustomBorderLessImageButton(Context context, AttributeSet attrs,
		                             int defStyle) {
		    super(context, attrs, defStyle);
		    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
		    float[] radii = new float[8];
		    radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
		    radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
		    radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
		    radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);

		    setBackgroundDrawable(
		        BackgroundLayout.createStyledBackground(
		            context, 
		            a.getInt(0, 0), 
		            a.getInt(1, 6),
		            radii
		        )
		    );
		    a.recycle();
		}
	}
