/*
 * Draws one home-screen entry for a DashboardItem in one of two layouts chosen by viewType: a
 * pager tile (background panel, centred icon, label beneath) or a full-width list row (rounded
 * box, icon, label, right arrow). The constructor resolves the icon through the shared bitmap
 * cache. It then calls initTextPaint, which sets density, screen height, text size and the
 * layout's bitmaps; the size helpers and draw read these later. Size comes from those bitmaps
 * rather than from the parent's measure specs, and all painting happens in the overridden draw.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;
import com.net.http.util.HttpUtil;

public class FieldHomeIcon extends View {
    
    /**
     * Shared by every instance; arrowBitmap is decoded by the first list-type icon and then reused
     * by all later ones.
     */
    private static float cornerRadius = 5.0f;
    private static int bottomPadding = 10;
    private static Bitmap arrowBitmap;
    
    private Paint fillPaint;
    private Paint iconPaint;
    private Paint focusPaint;
    private Paint borderPaint;
    
    private TextPaint textPaint;
    private Bitmap pagerIcon;
    private Bitmap icon;
    private String label;
    private int viewType;
    /**
     * Stays 1 until initTextPaint reads the display density; the size helpers and draw scale dp
     * values by it.
     */
    private float density = 1f;
    private int screenHeight = 0;
    private boolean noLabel = false;
    DashboardItem item;
    
	public FieldHomeIcon(Context context, DashboardItem item, int viewType) {
		super(context);
		// The item is also kept as the view's tag, so code holding only the view can recover its
		// DashboardItem.
		this.setTag(item);
		this.item = item;
        this.viewType = viewType;

        setFocusable(true);

        label = item.title;

        // A null title marks a placeholder: it gets an empty label, takes no input, and gets
        // transparent backgrounds from pickBackground.
        noLabel = (item.title == null);

        if (noLabel)
        {
            // Disable everything. This item is just a space-filler.
            disableInteraction();

            label = "";
        }

        // Retrieve the logo from the cache.
        if (!HttpUtil.isBlank(item.imageUrl))
        {
	    	// The URL is the cache key; items without one are looked up by their drawable resource
	    	// id as a string.
	    	icon = (Bitmap)AppState.bitmapCache.get(item.imageUrl);
        } 
		else
		{
        	icon = (Bitmap)AppState.bitmapCache.get(Integer.toString(item.drawableId));
		}

        // On a miss the resource is decoded and cached under the resource-id key, even when
        // imageUrl was the key looked up.
        if (icon == null)
        {
        	// Bitmap is not currently cached. Load and cache it.
	        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), item.drawableId);
	        icon = bitmap;
	        AppState.bitmapCache.put(Integer.toString(item.drawableId), icon); 
        }
        
        // Must run before the focus gradient below, because getPreferredHeight reads pagerIcon for
        // pager tiles, and pagerIcon is decoded here.
        initTextPaint(context);
                      
        iconPaint = new Paint();
        
        int[] gradientColors = ThemeColors.getButtonFocusColors(getContext());

        focusPaint = new Paint();
        // The vertical gradient spans the preferred height and mirrors beyond it. With three or
        // more theme colours it runs from the first to the third; with fewer, both ends use the
        // first colour, giving a solid fill.
        focusPaint.setShader(
            new LinearGradient(
                0,                  // x0
                0,                  // y0
                0,                  // x1
                getPreferredHeight(),  // y1
                gradientColors[0],  // color at top
                gradientColors.length > 2 ? gradientColors[2] : gradientColors[0],  // color at bottom
                Shader.TileMode.MIRROR));           
        
        // Fill and border paints are created only for the list layout; the pager tile paints its
        // background bitmap instead.
        if (viewType == R.id.home_list_id)
        {
		    borderPaint = new Paint();
		    borderPaint.setDither(true);
		    borderPaint.setColor(0x60000000);
		    borderPaint.setStyle(Paint.Style.STROKE);
		    borderPaint.setStrokeWidth(1.3f);
		              
		    fillPaint = new Paint();
		    fillPaint.setDither(true);
		    // Compact rows get a fully transparent fill (alpha 0x00), others an opaque near-white.
		    fillPaint.setColor(isCompact() ? 0x00FEFEFE : 0xFFFEFEFE);
		    fillPaint.setStyle(Paint.Style.FILL);
        }
    }
	
    /**
     * Picks the background drawable of the pager tile from the screen height.
     * @param height screen height in pixels
     * @return drawable resource id
     */
    private int pickBackground(int height)
    {
    	// With isCompact false as defined here, placeholders get home_trans_xl above 900 px of
    	// screen height and home_trans otherwise, and labelled tiles get home_panel_xl or
    	// home_panel. A compact subclass gets home_trans_xl above 900 px and transparent
    	// otherwise, labelled or not.
    	int backgroundResource = R.drawable.home_trans_xl;

        if (noLabel)
        {
            if (isCompact())
            {
                if (height > 900)
                {
                    backgroundResource = R.drawable.home_trans_xl;
                }
                else
                {
                    backgroundResource = R.drawable.transparent;
                }
            }
        	else
        	{
        		if (height > 900)
	            {
        			backgroundResource = R.drawable.home_trans_xl;
	            }
	            else
	            {
	            	backgroundResource = R.drawable.home_trans;
	            }
        	}
        }
        else
        {
            if (isCompact())
            {
                if (height > 900)
                {                  
                    backgroundResource = R.drawable.home_trans_xl;
                }
                else
                {
                    backgroundResource = R.drawable.transparent;
                }
            }
            else
            {
	            if (height > 900)
	            {
	                backgroundResource = R.drawable.home_panel_xl;
	            }
	            else
	            {
	                backgroundResource = R.drawable.home_panel;
	            }
            }
        }

        return backgroundResource;
    }
    
    /**
     * Always false here; being protected, a subclass can override it to switch on the compact
     * sizes and backgrounds.
     */
    protected boolean isCompact()
    {
    	return false;
    }
    
    /**
     * Compact tiles on screens up to 900 px tall use a fixed 165 x 195 px box; otherwise the
     * bitmap's own size is used. For example, a compact tile at screenHeight 800 is 165 wide
     * whatever the bitmap.
     */
    private int calcWidth(Bitmap image)
    {
        return isCompact() ? (screenHeight > 900 ? image.getWidth() : 165) : image.getWidth();
    }
    
    private int calcHeight(Bitmap image)
    {
        return isCompact() ? (screenHeight > 900 ? image.getHeight() : 195) : image.getHeight();
    }
    
    @Override
	protected void onDraw(Canvas canvas)
    {
    
    }
    
    /**
     * Ignores the parent's measure specs and always reports the preferred size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getPreferredWidth(), getPreferredHeight());
    }

    private int getPreferredWidth()
    {
        // Pager tiles take their background's width; list rows span the screen width less 2dp
        // rounded to whole pixels, e.g. density 2 gives (int)(4.5) = 4 px less.
        return viewType == R.id.home_pager_id 
            ? calcWidth(pagerIcon)
    		: getContext().getResources().getDisplayMetrics().widthPixels - (int)(density * 2 + 0.5f) ;
    }

    private int getPreferredHeight()
    {
        // List rows are the icon height plus a fixed 10 px bottom padding.
        return viewType == R.id.home_pager_id 
			? calcHeight(pagerIcon)
			: icon.getHeight() + bottomPadding;
    }

    /**
     * Draws either a pager tile (panel, centred icon and label) or a list row
     * (box, icon, label and arrow).
     * @see android.view.View#draw(android.graphics.Canvas)
     */
	@Override
    public void draw(Canvas canvas)
    {
		float iconX, iconY, textX;

        float textY;

		int width = getWidth();
        int height = getHeight();
        // 2dp in pixels, used to inset the focus highlight and the row box.
        float padding = density * 2f;
        
        if (viewType == R.id.home_pager_id)
        {
	        // The background bitmap is scaled into the calcWidth by calcHeight box, so compact
	        // tiles on short screens are stretched or shrunk to 165 x 195.
	        RectF rect = new RectF(0, 0, calcWidth(pagerIcon), calcHeight(pagerIcon));
	        canvas.drawBitmap(pagerIcon, null, rect, iconPaint);
            
            if (isFocused() || isPressed())
            {
               
                // The highlight is inset by half the padding at each side and a full padding at
                // top and bottom, then drawn over the background.
                rect.left = rect.left + padding / 2;
                rect.right = rect.right - padding / 2;

                rect.top = rect.top + padding;
                rect.bottom = rect.bottom - padding;
                
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, focusPaint);
            }
            
            if (icon == null)
                iconX = (width - 96) / 2;
            else
            	iconX = (width - icon.getWidth()) / 2;
            
            // The icon sits a quarter of the way into the spare height rather than centred, which
            // leaves the lower part for the label. The division is on ints: height 200 with a 96
            // px icon gives 104 / 4 = 26.
            if (icon == null)
                iconY = (height - 96) / 4;
            else
            	iconY = (height - icon.getHeight()) / 4;
            	
            canvas.drawBitmap(icon, iconX, iconY, iconPaint);
            
            // Truncated to the width minus 4dp of padding; the shortened text is kept apart from
            // label.
            String shownLabel = TextUtils.ellipsize(label, textPaint, (float)width - (padding * 2), TextUtils.TruncateAt.END).toString();
            // position the label below the icon

            float labelX = (float)(width - textPaint.measureText(shownLabel)) / 2;
            // The baseline lands halfway through the space under the icon: with height 200, icon
            // 96 and iconY 26, pad is (200 - 122) / 2 = 39 and labelY is 161.
            float pad = ((float)(height - (icon.getHeight() + iconY)))/ 2;
            float labelY = iconY + icon.getHeight() + pad;
            
            canvas.drawText(shownLabel, labelX, labelY, textPaint);
        }
        else
        {
            // List row: draw a filled rounded box with a border.
            RectF rect = new RectF(padding, 
                    padding, 
                    width - padding - padding,
                    height - padding - padding);
            
            // The box starts padding in from the top-left but ends twice padding in from the right
            // and bottom edges; the fill is drawn first so the border stays on top of it.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);

            if (isFocused() || isPressed())
            {
                // Shrinks the box 2 px on each side so the focus gradient sits inside the border.
                rect.inset(2, 2);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, focusPaint);
            }
            iconX = 10 * density;
            // Measured from iconX, so the gap after the icon holds at any density.
            textX = iconX + icon.getWidth() + 30; 
            
            // Same quarter offset as the pager tile, again dividing the spare height as ints.
            iconY = (height - icon.getHeight()) / 4;
            // ascent() is negative, so the baseline is half the height plus half the ascent, which
            // centres the ascent band: height 100 with ascent -20 gives textY 60, with glyph tops
            // near 40.
            textY = (height + -textPaint.ascent()) / 2;
            
            canvas.drawBitmap(icon, iconX, iconY, iconPaint);
                 
            // Room for text: width minus the icon's inset, the icon, a 30 px gap, the arrow and a 5dp right margin.
            float initialWidth = width - iconX - icon.getWidth() - 30 - arrowBitmap.getWidth() - 5 * density;

            String shownLabel;
            // Dashboard items whose label is over 22 characters get 50 px less room before
            // ellipsizing; other labels use all the width left between icon and arrow. For
            // example, width 720, density 2, a 48 px icon and a 40 px arrow give 720 - 20 - 48 -
            // 30 - 40 - 10 = 572.
            if (item.isDashboardItem)
            { 
            	if(label.length() > 22)
            		shownLabel = TextUtils.ellipsize(label, textPaint, initialWidth - 50, TextUtils.TruncateAt.END).toString();
            	else
            		shownLabel = TextUtils.ellipsize(label, textPaint, initialWidth, TextUtils.TruncateAt.END).toString();
            }
            else
            { 
                shownLabel = TextUtils.ellipsize(label, textPaint, initialWidth, TextUtils.TruncateAt.END).toString();
            }
            
            canvas.drawText(shownLabel, textX, textY, textPaint);
            
            // Draw the right arrow icon.
            canvas.drawBitmap(arrowBitmap, 
                width - (arrowBitmap.getWidth() + 5 * density), 
                (height - arrowBitmap.getHeight()) / 2,
                iconPaint);
        }
    }

    /**
     * Used for placeholders, so they take no touch, click or focus in either key or touch mode.
     */
    private void disableInteraction()
    {
        setEnabled(false);
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
    }

    private void initTextPaint(Context context)
    {
        // set the text paint for drawing the label
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(ThemeColors.getTextModuleIconColor(context));

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // These fields also feed pickBackground just below, so they must be read before the pager
        // background is chosen.
        density = dm.density;
        screenHeight = dm.heightPixels;

        // Pager tiles use 12dp bold text and decode their background now, chosen by screen height;
        // list rows use 18dp text.
        if (viewType == R.id.home_pager_id)
        {
            textPaint.setTextSize(12f * density);
         	pagerIcon = BitmapFactory.decodeResource(this.getResources(), pickBackground(screenHeight));
        }
        else
        {
            textPaint.setTextSize(18f * density);

        	if(arrowBitmap == null)
        	{
        		arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_circle_right);
        	}
        }
    }

    @Override
    public int getId()
    {
        // Every instance reports this same id, whatever id is assigned through setId.
        return R.id.HOME_ICON;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        // Redraws after a release so the focused or pressed highlight painted in draw is brought
        // up to date.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
        }
           
        return result;
    }
}
