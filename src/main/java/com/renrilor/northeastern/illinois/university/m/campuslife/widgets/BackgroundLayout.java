/*
 * Builds themed background drawables for views and provides widget subclasses that apply them when
 * constructed. Colors come from ThemeColors and become top-to-bottom GradientDrawable rectangles.
 * These are either combined into StateListDrawable entries for the disabled, pressed, focused,
 * selected and idle states, or stacked in a LayerDrawable. createStyledBackground is the central
 * switch: a style group picks the kind of drawable and a theme number picks the colors, and
 * several branches call back into it to build their parts. Most nested views read those two
 * numbers, and some read corner radii, from the View styleable attributes, falling back to group 6
 * and theme 0.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DoubleBufferIntList;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

public class BackgroundLayout {
	/**
	 * Passed as the one-pixel stroke color by createPressedStateDrawable and by the theme-11 state
	 * list. It is public and not final, but the int is copied into each stroke, so a change made
	 * at runtime affects only drawables built afterwards.
	 */
	public static  int pressedOverlayColor=1073741824;
	/**
	 * Stroke color for every gradient in the theme-5 state list of createStyledBackground.
	 */
	public static int focusedOverlayColor=-1157627904;
	  /**
	   * Builds a rounded button background with stroke color 0. The idle state gets whatever int
	   * array the DoubleBufferIntList's getCurrent returns after one 0 is appended; the pressed,
	   * focused and disabled states use the ThemeColors button palettes.
	   */
	  public static Drawable getStateBackground(Context context) {
	        DoubleBufferIntList colors = new DoubleBufferIntList();
	        colors.append(new Integer(0));
	        // The eight values are four x/y pairs in GradientDrawable order: top-left, top-right,
	        // bottom-right, bottom-left. Here every corner gets Corners.DEFAULT_RADIUS.
	        float[] radii = new float[8];
	        radii[0] = radii[1] = Corners.DEFAULT_RADIUS;
	        radii[2] = radii[3] = Corners.DEFAULT_RADIUS;
	        radii[4] = radii[5] = Corners.DEFAULT_RADIUS;
	        radii[6] = radii[7] = Corners.DEFAULT_RADIUS;

	        StateListDrawable bg = new StateListDrawable();

	        Drawable pressed =
	            createGradientDrawable(context, ThemeColors.getButtonPressedColors(context), radii, new Integer(0));
	        Drawable focused =
	            createGradientDrawable(context, ThemeColors.getButtonFocusColors(context), radii, new Integer(0));
	        Drawable normal =
	            createGradientDrawable(context, colors.getCurrent(), radii, new Integer(0));
	        Drawable unactive =
	            createGradientDrawable(context, ThemeColors.getButtonDisabledColors(context), radii, new Integer(0));
	        // The disabled entry is added first because a StateListDrawable uses the first entry
	        // whose states all match. If it came later, a disabled view that is unselected,
	        // unfocused and unpressed would match the idle entry instead.
	        if (unactive != null) {
	            bg.addState(new int[] { -android.R.attr.state_enabled }, unactive);
	        }
	        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
	        // The idle entry excludes focus, so it never hides the focused entry added after it. A
	        // view that is selected but neither focused nor pressed matches no entry of this list.
	        bg.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, normal);
	        bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
	        return bg;
	    }

	    /**
	     * Adds only the non-null drawables, in the order pressed, focused, disabled, idle,
	     * selected, so the first matching entry wins in that priority. Passing all nulls, as the
	     * default theme branch does, gives a StateListDrawable with no entries.
	     */
	    private static Drawable buildStateList(Context context, Drawable normal,
	                                           Drawable pressed, Drawable focused,
	                                           Drawable unactive, Drawable selected) {        
	        StateListDrawable bg = new StateListDrawable();
	        if (pressed != null) {
	            // Pressed and focused both require enabled, so a disabled view skips them and
	            // reaches the disabled entry even when it is focused.
	            bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
	        }
	        if (focused != null) {
	            bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
	        }
	        if (unactive != null) {
	            bg.addState(new int[] { -android.R.attr.state_enabled }, unactive);
	        }
	        if (normal != null) {
	            bg.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, normal);
	        }
	        if (selected != null) {
	            // Selected applies only while the view is not focused and not pressed. A view that
	            // is selected and focused takes the focused entry above instead.
	            bg.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, selected);
	        }
	        
	        return bg;
	    }


	    /**
	     * Reduces the palette to its first and last colors, drawn top to bottom. So {a, b, c}
	     * becomes a two-stop gradient from a to c, a one-color array gives a solid fill, and an
	     * empty array throws on colors[0].
	     */
	    public static Drawable createGradientDrawable(Context ctx, int[] colors, float[] radii,int s) {   
	            int[] grad =
	                new int[] { colors[0], colors[colors.length - 1] };      
	            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);                
	            gradient.setDither(true);
	            gradient.setShape(GradientDrawable.RECTANGLE);
	            // Draws a one-pixel stroke in color s. Callers pass either 0 or one of the two
	            // overlay fields.
	            gradient.setStroke(1,s);
	            // Radii are used only as a full set of eight values; null or any other length
	            // rounds every corner to Corners.DEFAULT_RADIUS.
	            if (radii != null && radii.length == 8) {
	                gradient.setCornerRadii(radii);
	            } else {
	                gradient.setCornerRadius(Corners.DEFAULT_RADIUS);
	            }
	           
	            return gradient;
	       
	    }

	    /**
	     * Builds a flat, square-cornered rectangle filled with the last banner background color,
	     * with no stroke. If any exception is thrown while building it, it returns the
	     * pressed-state button drawable with square corners instead.
	     */
	    public static Drawable getCornerBackground(Context context) {
	        float[] radii = new float[]{0,0,0,0,0,0,0,0};
	        	
	        int[] colors = new int[1];
	         try{
	           colors = ThemeColors.getBannerBackgroundColors(context);
	        	   // Copies the last entry over every slot, so {x, y, z} becomes {z, z, z} and the
	        	   // gradient is one solid color. This writes into the array that ThemeColors
	        	   // returned.
	        	   for(int i=0;i<colors.length;i++)
	           {
	           colors[i]=colors[colors.length-1];
	           }
	    
	   	radii = new float[]{0,0,0,0,0,0,0,0};
	   	GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	   	
      gd.setDither(true);
      gd.setShape(GradientDrawable.RECTANGLE);
      if (radii != null && radii.length == 8) {
          gd.setCornerRadii(radii);
      } 
   
        return gd;
	         }
	         catch(Exception ex){
	        	  // The fallback uses styleFlag 4, which is not 13, so the result has no
	        	  // selected-state entry. The radii are still the eight zeros set above.
	        	  Drawable d=CustomButton.createPressedStateDrawable(context, radii, 4);
	        	  return d;
	         
	         }
	       
	    }


	    /**
	     * Same as createStyledBackground with null radii. Gradients built directly in group 6
	     * therefore keep GradientDrawable's default corners, while those made through
	     * createGradientDrawable get Corners.DEFAULT_RADIUS.
	     */
	    static Drawable getStyledBackground(Context context, int theme, int styleGroup) {
	    	return createStyledBackground(context, theme, styleGroup, null);
	    }
			
	    // styleGroup 6: single gradient, 7: state list, 8: layered background
	    static Drawable createStyledBackground(Context context, int theme, int styleGroup, float[] radii) {
	    	// Stays null when styleGroup is not 6, 7 or 8, and that null is returned.
	    	Drawable result = null;
			int[] colors = null;
	    	switch (styleGroup) {
    	case 6:
    		
    		// Each theme chooses a color array. Themes 4, 13 and 15 instead return a complete
    		// state list at once and skip the gradient built below.
    		switch (theme) {
        		case 0:
        			colors = ThemeColors.getBackgroundColors(context);
        			break;        			
        			
        		case 1:
        			int[] tmp = ThemeColors.getBannerBackgroundColors(context);
        			// Keeps only the first and last banner background colors, the same two-stop
        			// reduction createGradientDrawable makes.
        			colors = new int[]{tmp[0],tmp[tmp.length - 1]}; 
        			break;

        		case 2:
        			tmp = ThemeColors.getBannerColors(context);
        			colors = new int[]{tmp[0],tmp[tmp.length - 1]}; 
        			
        			break;        			
        			
        		case 12:
        			// Works like getCornerBackground: every slot becomes the last color and the
        			// radii are replaced with zeros. Any radii the caller passed are ignored and
        			// the corners are square.
        			colors = ThemeColors.getBannerBackgroundColors(context);
        			  for(int i=0;i<colors.length;i++)
        	           {
        	           colors[i]=colors[colors.length-1];
        	           }
        			radii = new float[]{0,0,0,0,0,0,0,0};
        			break;        			
        			
        		case 9:
        			// Theme 9's colors also feed the pressed, focused and selected entries of the
        			// group-7 theme-9 list, and through it the layered themes 9, 10 and 14.
        			colors = ThemeColors.getListItemFocusColors(context);
        			break;
        		case 16:
        			// Theme 16's palette likewise feeds the group-7 and group-8 theme-16
        			// drawables.
        			colors = ThemeColors.getDefaultPalette(context);
        			break;
        		case 3:
        			colors = ThemeColors.getDefaultShadowColors();
        			break;
        		case 4:
        		case 13:
        			// Themes 4 and 13 share this path. The theme is passed on as styleFlag, so
        			// only 13 adds the selected-state entry. Radii may be null here, and then
        			// createGradientDrawable rounds every corner with the default radius.
        			result = CustomButton.createPressedStateDrawable(context, radii, theme);
        				return result;
        		case 15:
        			// Passes 15 as styleFlag, so this tinted list has no selected-state entry.
        			result = CustomButton.createTintedStateDrawable(context, radii, theme);
			return result;
        	}
	
        	// Unlike createGradientDrawable, this gradient keeps every color of the array and has
        	// no stroke. Corners are set only when eight radii were supplied.
        	GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        	
          gd.setDither(true);
          gd.setShape(GradientDrawable.RECTANGLE);
          if (radii != null && radii.length == 8) {
              gd.setCornerRadii(radii);
          } 
  
    		result=gd;	
    		break;
    	case 7:
    		switch (theme) {
    		case 5:
    			// Theme 5 fills all five states. The selected state reuses the focus colors, and
    			// each gradient is stroked with focusedOverlayColor.
    			Drawable pressed = createGradientDrawable(context, ThemeColors.getPressedColors(context), radii, focusedOverlayColor);
    			Drawable focused = createGradientDrawable(context, ThemeColors.getFocusColors(context), radii,focusedOverlayColor);
    			Drawable normal = createGradientDrawable(context, ThemeColors.getNormalColors(context), radii, focusedOverlayColor);
    			Drawable selected = createGradientDrawable(context, ThemeColors.getFocusColors(context), radii, focusedOverlayColor);
    			Drawable unactive = createGradientDrawable(context, ThemeColors.getDisabledColors(context), radii, focusedOverlayColor);
    			result = buildStateList(context, normal, pressed, focused, unactive, selected);
    			break;
    			
    		case 9:
    			// Themes 9 and 16 each call back into group 6 three times, so pressed, focused and
    			// selected get separate but identically colored gradients. The radii passed to
    			// this method are not used, because getStyledBackground supplies null. With idle
    			// and disabled left null, an enabled view that is not pressed, focused or selected
    			// matches no entry.
    			pressed = getStyledBackground(context, 9, 6);
    			focused = getStyledBackground(context, 9, 6);
    			selected = getStyledBackground(context, 9, 6);
    			normal = unactive = null;
    			result = buildStateList(context, normal, pressed, focused, unactive, selected);

    			
    			break;
    			
    		case 16:
    			pressed = getStyledBackground(context, 16, 6);
    			focused = getStyledBackground(context, 16, 6);
    			selected = getStyledBackground(context, 16, 6);
    			normal = unactive = null;
    			result = buildStateList(context, normal, pressed, focused, unactive, selected);
    				
    			break;
    			
    			
    		case 11:
    			// Theme 11 orders its entries by hand. Pressed comes first; then selected without
    			// focus or press, using the focus colors; then idle, from the background colors;
    			// and last the focused state, which reuses the pressed gradient. It has no
    			// disabled entry, so a disabled view falls to whichever of these its other states
    			// match.
    			pressed = createGradientDrawable(context, ThemeColors.getPressedColors(context), radii, pressedOverlayColor);
    			normal = createGradientDrawable(context, ThemeColors.getBackgroundColors(context), radii, pressedOverlayColor);
    			focused = createGradientDrawable(context, ThemeColors.getFocusColors(context), radii, pressedOverlayColor);
    			
    			StateListDrawable d = new StateListDrawable();
    			d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);	
    			d.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, focused);
    			d.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, normal);	
    			d.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, pressed);
    			result = d;

    			break;

    		default:
    			// Any other theme gets an empty state list.
    			result = buildStateList(context, null, null, null, null, null);
    			break;
    			
    		}
    		break;
    	case 8:

    		 // Group 8 stacks two drawables; index 0 is drawn first and index 1 on top of it.
    		 Drawable[] layers=new Drawable[2];
    		switch(theme){
    		case 9:
    			
    			// Theme 9 puts the arrow_circle_right image over the theme-9 state list.
    			layers[0]=getStyledBackground(context,9,7);
    			layers[1]=context.getResources().getDrawable(R.drawable.arrow_circle_right);
    			result = new LayerDrawable(layers);
    			break;
    		case 10:
    			layers[0]=context.getResources().getDrawable(R.drawable.black_border);
    			// Passes styleGroup, which is 8 here, so this recurses into group 8 theme 9. The
    			// result is the black_border drawable with the theme-9 state list and the arrow
    			// layered above it.
    			layers[1]=getStyledBackground(context,9,styleGroup);
    			result = new LayerDrawable(layers);
    			break;
    		
    		case 14:
    			
    			// Theme 14 is theme 9's state list with the empty drawable layered on top.
    			layers[0]=getStyledBackground(context,            9,            7);
    			layers[1]=context.getResources().getDrawable(R.drawable.empty);
    			result = new LayerDrawable(layers);	
    			break;
    		case 16:
    			// Same as theme 9, but the state list is built from the theme-16 colors.
    			layers[0]=getStyledBackground(context,             16,             7);
    			layers[1]=context.getResources().getDrawable(R.drawable.arrow_circle_right);
    			result = new LayerDrawable(layers);
    			break;
    		default:
    			result = new LayerDrawable(null);
    			break;
    		
    		}
    		break;
    	}
	 
	    	return result;
	    }
	    /**
	     * Group 6 theme 0 gives an unstroked vertical gradient of ThemeColors.getBackgroundColors
	     * with default corners. Every one-argument constructor below uses it, except
	     * CustomColorTextView's.
	     */
	    static Drawable getDefaultBackground(Context context) {
	    	return BackgroundLayout.getStyledBackground(
	    		    context, 
	    		    0, 
	    		    6);
	    }

	

	    /**
	     * Same drawable as getStateBackground; each call builds new instances.
	     */
	    public static Drawable createBackground(Context context) { return getStateBackground(context); }

/**
 * A Button whose background and text color come from the theme. It also holds the two static
 * state-list builders that createStyledBackground and getCornerBackground call.
 */
public static class CustomButton extends Button {


    public CustomButton(Context context) {
        super(context);
        setBackgroundDrawable( BackgroundLayout.getDefaultBackground(context));
        setTextColor(ThemeColors.getTextButtonNormalColor(context));	
        }
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
		
        // Reads View styleable values by index: 0 is the theme (default 0) and 1 the style group
        // (default 6). A button with neither set gets the group 6 theme 0 gradient, but with its
        // corners rounded by the radii read below, unlike getDefaultBackground.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.View);
        
        int s = a.getInt(1, 6);
        int p = a.getInt(0, 0); 
        float[] radii = new float[8];
        // Indexes 2, 3, 5 and 4 fill the top-left, top-right, bottom-right and bottom-left pairs.
        // Each falls back to Corners.DEFAULT_RADIUS when the attribute is absent.
        radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
        radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
        radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
        radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);
        
        setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, p, s, radii));
        // Recycled only after every read from the array has been made, since a TypedArray must not
        // be used after recycle.
        a.recycle();
    	  setTextColor(ThemeColors.getTextButtonNormalColor(context));
    	 

    }
    public CustomButton(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        // Same attribute handling as the two-argument constructor; defStyle is only passed to the
        // superclass.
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
     * Has the same entries as getStateBackground, plus a selected-and-enabled entry using the
     * focus gradient when styleFlag is 13. Because that entry comes last and idle requires not
     * selected, an enabled, selected view that is neither focused nor pressed falls through to it
     * and shows the focus colors.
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
        if (styleFlag == 13) {
            d.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, focused);
        }
        return d;
    }

	   /**
	    * Mirrors createTintedStateDrawable, but the idle state uses
	    * ThemeColors.getButtonNormalColors and every gradient is stroked with pressedOverlayColor.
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
        if (styleFlag == 13) {
            d.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, focused);
        }
        
        return d;
    }
	
}

/**
 * The two-argument constructor styles itself from theme index 0 and group index 1, with no radii.
 * The other two constructors ignore attributes and use getDefaultBackground.
 */
public static class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
                context, 
                a.getInt(0, 0), 
                a.getInt(1, 6)
            )
        );
        a.recycle();
    }
    public CustomTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }
}

/**
 * Same background handling as CustomTextView.
 */
public static class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
                context, 
                a.getInt(0, 0),
                a.getInt(1, 6)
            )
        );
        a.recycle();
    }

    public CustomImageView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }        
}

/**
 * Reads the theme, group and four corner radii like CustomButton, but sets only the background,
 * not a text color.
 */
public static class CustomImageButton extends ImageButton {
    public CustomImageButton(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        float[] radii = new float[8];
        radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
        radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
        radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
        radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);
        
        
        setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, a.getInt(0, 0), a.getInt(1, 6), radii));

        a.recycle();
    }

    public CustomImageButton(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        // Unlike CustomTextView, the three-argument form reads the same attributes as the
        // two-argument one.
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

/**
 * Constructed exactly like CustomImageButton, so its look depends only on the chosen style group,
 * theme and radii.
 */
public static class CustomBorderLessImageButton extends ImageButton{
	public CustomBorderLessImageButton(Context context) {
		super(context);
		setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
	}
		public CustomBorderLessImageButton(Context context, AttributeSet attrs) {
			super (context,attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
			float[]radii =new float[8];
			radii[0] = radii[1] = a.getFloat(2,Corners.DEFAULT_RADIUS);
			radii[2] = radii[3] = a.getFloat(3,Corners.DEFAULT_RADIUS);
			radii[4] = radii[5] = a.getFloat(5,Corners.DEFAULT_RADIUS);
			radii[6] = radii[7] = a.getFloat(4,Corners.DEFAULT_RADIUS);


			setBackgroundDrawable(BackgroundLayout.createStyledBackground(context, a.getInt(0, 0), a.getInt(1, 6), radii));
	
			a.recycle();
		}
		public CustomBorderLessImageButton(Context context, AttributeSet attrs,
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

/**
 * Styles itself from the theme and group attributes, without radii, and has only one- and
 * two-argument constructors.
 */
public static class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
        		 BackgroundLayout.getStyledBackground(
	                		 context, a.getInt(0, 0), 
		                     a.getInt(1, 6)
	                    )
        );
		
        a.recycle();
    }

}

/**
 * The two-argument constructor reads theme and group; the one- and three-argument ones use the
 * default background.
 */
public static class CustomRelativeLayout extends RelativeLayout {
    public CustomRelativeLayout(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
        		 BackgroundLayout.getStyledBackground(
	                		 context, a.getInt(0, 0), 
		                     a.getInt(1, 6)
	                    )
        );

        a.recycle();
    }
    
    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }          
}

/**
 * Both attribute constructors read theme and group without radii; defStyle goes only to the
 * superclass.
 */
public static class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(BackgroundLayout.getStyledBackground(
            		 context, a.getInt(0, 0), 
	                     a.getInt(1, 6)
	                    )
        );
        a.recycle();
    }
    
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(BackgroundLayout.getStyledBackground(
            		 context, a.getInt(0, 0), 
	                     a.getInt(1, 6)
	                    )
        );
        a.recycle();
    }              
}

/**
 * Same as CustomScrollView: the attributes pick the background, with no radii.
 */
public static class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
        setBackgroundDrawable(BackgroundLayout.getDefaultBackground(context));
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
                context, a.getInt(0, 0), 
                 a.getInt(1, 6)
            )
        );
        a.recycle();
    }

    public CustomGridView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
        setBackgroundDrawable(
            BackgroundLayout.getStyledBackground(
            		 context, a.getInt(0, 0), 
	                     a.getInt(1, 6)
            )
        );
        a.recycle();
    }
}

/**
 * Sets only the theme's normal button text color and leaves the background untouched; attributes
 * are passed to the superclass only.
 */
public static class CustomColorTextView extends TextView {
    public CustomColorTextView(Context context) {
        super(context);
        setTextColor(ThemeColors.getTextButtonNormalColor(context));
    }
    public CustomColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ThemeColors.getTextButtonNormalColor(context));
            
    }
    public CustomColorTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
    	 super(context, attrs, defStyle);
        setTextColor(ThemeColors.getTextButtonNormalColor(context));
          
    }
}
}
