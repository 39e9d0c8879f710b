package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DoubleBufferIntList;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Button with a themed background and the normal button text colour. The attribute constructors
 * read the theme from index 0 and the style group from index 1.
 */
public class BackgroundLayout$CustomButton extends Button {


    public BackgroundLayout$CustomButton(Context context) {
        super(context);
        // With no attributes the background is the square-cornered default.
        setBackgroundDrawable( BackgroundLayout.getDefaultBackground(context));
        setTextColor(ThemeColors.getTextButtonNormalColor(context));	
        }
    public BackgroundLayout$CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
		
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.View);
        
        int s = a.getInt(1, 6);
        int p = a.getInt(0, 0); 
        float[] radii = new float[8];
        // Indices 2, 3, 5 and 4 feed top-left, top-right, bottom-right and bottom-left. Unset
        // corners use Corners.DEFAULT_RADIUS, so even the defaults give rounded corners.
        radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
        radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
        radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
        radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);
        
        setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, p, s, radii));
        // The text colour set below needs no attributes, so the array can be recycled first.
        a.recycle();
    	  setTextColor(ThemeColors.getTextButtonNormalColor(context));
    	 

    }
    public BackgroundLayout$CustomButton(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.View);
        
        int s = a.getInt(1, 6);
        int p = a.getInt(0, 0); 
        float[] radii = new float[8];
        radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
        radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
        radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
        radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);
        
        setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, p, s, radii));
        a.recycle();
        
    	setTextColor(ThemeColors.getTextButtonNormalColor(context));

    }
    /**
     * Button state list used for theme 15 of style group 6. The stroke colour is 0 on every state.
     * The normal state takes its colours from the list after a single 0 is appended. Entries go
     * disabled, pressed, normal, focused, and the first match wins.
     */
    public static Drawable createTintedStateDrawable(Context ctx, float[] radii, int styleFlag) {
        
        DoubleBufferIntList colors = new DoubleBufferIntList();
        colors.append(new Integer(0));
        StateListDrawable d = new StateListDrawable();

        Drawable pressed =BackgroundLayout. createGradientDrawable(ctx, ThemeColors.getButtonPressedColors(ctx), radii, new Integer(0));
        Drawable focused = BackgroundLayout.createGradientDrawable(ctx, ThemeColors.getButtonFocusColors(ctx), radii, new Integer(0));
        Drawable normal = BackgroundLayout.createGradientDrawable(ctx, colors.getCurrent(), radii, new Integer(0));
        Drawable unactive = BackgroundLayout.createGradientDrawable(ctx, ThemeColors.getButtonDisabledColors(ctx), radii, new Integer(0));
        if (unactive != null) {
            d.addState(new int[] { -android.R.attr.state_enabled }, unactive);
        }
       	 d.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled}, pressed);
        d.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused, -android.R.attr.state_pressed }, normal);
        d.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
        // A selected, enabled view that is neither focused nor pressed matches no earlier entry,
        // since normal requires not selected. With styleFlag 13 it shows the focus drawable;
        // otherwise it gets no background.
        if (styleFlag == 13) {
            d.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, focused);
        }
        return d;
    }

	   /**
	    * Same entry order as createTintedStateDrawable, but the normal state uses the button
	    * normal colours and every state has a 1px pressedOverlayColor stroke. Used for themes 4
	    * and 13 of style group 6, and with styleFlag 4 as the fallback in getCornerBackground.
	    */
	   public static Drawable createPressedStateDrawable(Context ctx, float[] radii, int styleFlag) {
        StateListDrawable d = new StateListDrawable();

        Drawable pressed = BackgroundLayout. createGradientDrawable(ctx, ThemeColors.getButtonPressedColors(ctx), radii, BackgroundLayout.pressedOverlayColor);
        Drawable focused = BackgroundLayout.createGradientDrawable(ctx, ThemeColors.getButtonFocusColors(ctx), radii, BackgroundLayout.pressedOverlayColor);
        Drawable normal = BackgroundLayout.createGradientDrawable(ctx, ThemeColors.getButtonNormalColors(ctx), radii, BackgroundLayout.pressedOverlayColor);
        Drawable unactive = BackgroundLayout.createGradientDrawable(ctx, ThemeColors.getButtonDisabledColors(ctx), radii, BackgroundLayout.pressedOverlayColor);
        if (unactive != null) {
            d.addState(new int[] { -android.R.attr.state_enabled }, unactive);
        }
       	 d.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled}, pressed);
        d.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused, -android.R.attr.state_pressed }, normal);
        d.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
        // Only styleFlag 13 gives a selected, unfocused, unpressed view a background, which is the
        // focus drawable.
        if (styleFlag == 13) {
            d.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, focused);
        }
        
        return d;
    }
	
}
