package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DoubleBufferIntList;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Builds themed backgrounds for the custom views in this package. A StateListDrawable uses the
 * first entry whose state spec matches, so the order of the addState calls below decides which
 * drawable wins when several states hold.
 */
public class BackgroundLayout {
	/**
	 * Used as the colour of the 1px stroke in createGradientDrawable. As an ARGB int this is
	 * 0x40000000.
	 */
	public static  int pressedOverlayColor=1073741824;
	/**
	 * Also a stroke colour; as an ARGB int this is 0xBB000000. Both fields are public and
	 * non-final, so changing one affects only backgrounds built after the change.
	 */
	public static int focusedOverlayColor=-1157627904;
	  /**
	   * Rounded state background with every corner at Corners.DEFAULT_RADIUS and a stroke of
	   * colour 0 on each state.
	   */
	  public static Drawable getStateBackground(Context context) {
	        DoubleBufferIntList colors = new DoubleBufferIntList();
	        // The normal state takes its colours from this list after this single 0 is appended.
	        colors.append(new Integer(0));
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
	        if (unactive != null) {
	            // Added first. The pressed and focused entries also require state_enabled, so a
	            // disabled view always lands here.
	            bg.addState(new int[] { -android.R.attr.state_enabled }, unactive);
	        }
	        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
	        // Matches a view that is neither selected, focused nor pressed. It never overlaps the
	        // focused entry added after it, because it requires not focused.
	        bg.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, normal);
	        bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
	        return bg;
	    }

	    /**
	     * Null drawables are skipped, so a view in that state falls through to later entries or
	     * gets no background. Pressed is added before focused, so a view that is both pressed and
	     * focused shows the pressed drawable.
	     */
	    private static Drawable buildStateList(Context context, Drawable normal,
	                                           Drawable pressed, Drawable focused,
	                                           Drawable unactive, Drawable selected) {        
	        StateListDrawable bg = new StateListDrawable();
	        if (pressed != null) {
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
	            bg.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, selected);
	        }
	        
	        return bg;
	    }


	    /**
	     * Only the first and last entries of colors are used, so {a, b, c} becomes a top-to-bottom
	     * gradient from a to c. A one-element array gives a solid fill, and an empty one throws
	     * ArrayIndexOutOfBoundsException. s is the colour of a 1px stroke. radii must hold 8
	     * values, an x/y pair per corner clockwise from top-left; null or any other length rounds
	     * every corner by Corners.DEFAULT_RADIUS.
	     */
	    public static Drawable createGradientDrawable(Context ctx, int[] colors, float[] radii,int s) {   
	            int[] grad =
	                new int[] { colors[0], colors[colors.length - 1] };      
	            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);                
	            gradient.setDither(true);
	            gradient.setShape(GradientDrawable.RECTANGLE);
	            gradient.setStroke(1,s);
	            if (radii != null && radii.length == 8) {
	                gradient.setCornerRadii(radii);
	            } else {
	                gradient.setCornerRadius(Corners.DEFAULT_RADIUS);
	            }
	           
	            return gradient;
	       
	    }

	    /**
	     * Solid fill of the last banner background colour with square corners. If building it
	     * throws, this falls back to the pressed-state button drawable, also with square corners,
	     * because radii is set before the try.
	     */
	    public static Drawable getCornerBackground(Context context) {
	        float[] radii = new float[]{0,0,0,0,0,0,0,0};
	        	
	        int[] colors = new int[1];
	         try{
	           colors = ThemeColors.getBannerBackgroundColors(context);
	        	   for(int i=0;i<colors.length;i++)
	           {
	           // Writes the last colour into every slot of the returned array in place, so the
	           // gradient is one flat colour.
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
	        	  Drawable d=BackgroundLayout$CustomButton.createPressedStateDrawable(context, radii, 4);
	        	  return d;
	         
	         }
	       
	    }


	    /**
	     * Passes null radii. Style group 6 then keeps square corners, while group 7 entries built
	     * through createGradientDrawable get Corners.DEFAULT_RADIUS.
	     */
	    static Drawable getStyledBackground(Context context, int theme, int styleGroup) {
	    	return createStyledBackground(context, theme, styleGroup, null);
	    }
			
	    // styleGroup 6: single gradient, 7: state list, 8: layered background
	    static Drawable createStyledBackground(Context context, int theme, int styleGroup, float[] radii) {
	    	Drawable result = null;
			int[] colors = null;
	    	// A styleGroup other than 6, 7 or 8 leaves result null.
	    	switch (styleGroup) {
    	case 6:
    		
    		// theme selects the colour source. Themes 1 and 2 keep only the first and last
    		// colours. A theme not listed here leaves colors null, and null is what reaches the
    		// GradientDrawable constructor.
    		switch (theme) {
        		case 0:
        			colors = ThemeColors.getBackgroundColors(context);
        			break;        			
        			
        		case 1:
        			int[] tmp = ThemeColors.getBannerBackgroundColors(context);
        			colors = new int[]{tmp[0],tmp[tmp.length - 1]}; 
        			break;

        		case 2:
        			tmp = ThemeColors.getBannerColors(context);
        			colors = new int[]{tmp[0],tmp[tmp.length - 1]}; 
        			
        			break;        			
        			
        		case 12:
        			colors = ThemeColors.getBannerBackgroundColors(context);
        			  for(int i=0;i<colors.length;i++)
        	           {
        	           colors[i]=colors[colors.length-1];
        	           }
        			// Replaces the caller's radii, so this theme always has square corners.
        			radii = new float[]{0,0,0,0,0,0,0,0};
        			break;        			
        			
        		case 9:
        			colors = ThemeColors.getListItemFocusColors(context);
        			break;
        		case 16:
        			colors = ThemeColors.getDefaultPalette(context);
        			break;
        		case 3:
        			colors = ThemeColors.getDefaultShadowColors();
        			break;
        		case 4:
        		case 13:
        			// theme is passed on as styleFlag; 13 adds a selected-state entry there.
        			result = BackgroundLayout$CustomButton.createPressedStateDrawable(context, radii, theme);
        				return result;
        		case 15:
        			result = BackgroundLayout$CustomButton.createTintedStateDrawable(context, radii, theme);
			return result;
        	}
	
        	GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        	
          gd.setDither(true);
          gd.setShape(GradientDrawable.RECTANGLE);
          // Unlike createGradientDrawable, there is no fallback radius here. With null or
          // wrong-length radii the corners stay square.
          if (radii != null && radii.length == 8) {
              gd.setCornerRadii(radii);
          } 
  
    		result=gd;	
    		break;
    	case 7:
    		switch (theme) {
    		case 5:
    			// Every state gets a 1px focusedOverlayColor stroke, and the selected state reuses
    			// the focus colours.
    			Drawable pressed = createGradientDrawable(context, ThemeColors.getPressedColors(context), radii, focusedOverlayColor);
    			Drawable focused = createGradientDrawable(context, ThemeColors.getFocusColors(context), radii,focusedOverlayColor);
    			Drawable normal = createGradientDrawable(context, ThemeColors.getNormalColors(context), radii, focusedOverlayColor);
    			Drawable selected = createGradientDrawable(context, ThemeColors.getFocusColors(context), radii, focusedOverlayColor);
    			Drawable unactive = createGradientDrawable(context, ThemeColors.getDisabledColors(context), radii, focusedOverlayColor);
    			result = buildStateList(context, normal, pressed, focused, unactive, selected);
    			break;
    			
    		case 9:
    			// These come from style group 6 with null radii, so they are square whatever radii
    			// the caller gave. Normal and disabled are left out, so a view in those states
    			// gets no background from this list.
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
    			// All three drawables carry a 1px pressedOverlayColor stroke.
    			pressed = createGradientDrawable(context, ThemeColors.getPressedColors(context), radii, pressedOverlayColor);
    			normal = createGradientDrawable(context, ThemeColors.getBackgroundColors(context), radii, pressedOverlayColor);
    			focused = createGradientDrawable(context, ThemeColors.getFocusColors(context), radii, pressedOverlayColor);
    			
    			StateListDrawable d = new StateListDrawable();
    			d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);	
    			// In this order a selected view shows the focus colours and a focused view shows
    			// the pressed drawable. This differs from the order in buildStateList.
    			d.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, focused);
    			d.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused , -android.R.attr.state_pressed }, normal);	
    			d.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, pressed);
    			result = d;

    			break;

    		default:
    			// An empty state list, which draws nothing in any state.
    			result = buildStateList(context, null, null, null, null, null);
    			break;
    			
    		}
    		break;
    	case 8:

    		 Drawable[] layers=new Drawable[2];
    		switch(theme){
    		case 9:
    			
    			layers[0]=getStyledBackground(context,9,7);
    			// The arrow is drawn on top of the theme 9 state list.
    			layers[1]=context.getResources().getDrawable(R.drawable.arrow_circle_right);
    			result = new LayerDrawable(layers);
    			break;
    		case 10:
    			layers[0]=context.getResources().getDrawable(R.drawable.black_border);
    			// styleGroup is 8 here, so this recurses into theme 9 of this same group. The
    			// result is the border at the bottom, then the theme 9 state list, then the arrow.
    			layers[1]=getStyledBackground(context,9,styleGroup);
    			result = new LayerDrawable(layers);
    			break;
    		
    		case 14:
    			
    			layers[0]=getStyledBackground(context,            9,            7);
    			layers[1]=context.getResources().getDrawable(R.drawable.empty);
    			result = new LayerDrawable(layers);	
    			break;
    		case 16:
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
	     * Theme 0, style group 6 with null radii gives a square-cornered gradient of the
	     * background colours. The views use this when they have no attributes.
	     */
	    static Drawable getDefaultBackground(Context context) {
	    	return BackgroundLayout.getStyledBackground(
	    		    context, 
	    		    0, 
	    		    6);
	    }

	

	    public static Drawable createBackground(Context context) { return getStateBackground(context); }
}
