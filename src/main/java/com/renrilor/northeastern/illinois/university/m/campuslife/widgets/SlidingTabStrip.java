/*
 * Draws a colored underline beneath the selected child of a horizontal row of tab views, and a
 * bottom border across the full width. As the page offset grows, the underline slides and blends
 * toward the next tab. Callers push the position with setIndicatorPosition and the colors with
 * setCustomColorizer or setSelectedIndicatorColors; each setter stores state and calls invalidate,
 * and onDraw reads that state on the next frame.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;

/**
 * This is used for creating sliding tabs
 *
 */

class SlidingTabStrip extends LinearLayout {

    /**
     * Indicator thickness in pixels: 3 dp scaled by density, so 6 px at density 2.0.
     */
    private final int selectedIndicatorHeight;

    private final Paint selectedIndicatorPaint;
    private final Paint bottomBorderPaint;

    private final int bottomBorderHeight;


    private final int borderColor;
    private final SimpleTabColorizer defaultColorizer;

    private TabColorizer customColorizer;

    private int selectedPosition;
    /**
     * Fraction, from 0 up to but not including 1, of the way from selectedPosition toward the next
     * tab.
     */
    private float selectionOffset;
    
    private Context context;

    SlidingTabStrip(Context context) {
        this(context, null);
        this.context = context;
    }
    
    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip onDraw by default; without this call neither the indicator nor the
        // border would be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // Keeps the RGB of the theme foreground and sets alpha 0x26, which is 38 out of 255.
        borderColor = withAlpha(themeForegroundColor, (byte) 0x26);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setColors(new int[]{0xFF33B5E5});
        
        // Zero height at any density, so the bottom border rectangle drawn in onDraw has no area.
        bottomBorderHeight = (int) (0.0f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(borderColor);

        selectedIndicatorHeight = (int) ( 3 * density);
        selectedIndicatorPaint = new Paint();
    }
    
    private static int withAlpha(int color, byte alpha) {
        return Color.argb((byte)(alpha &0xFF), Color.red(color), Color.green(color), Color.blue(color));
    }
    
    /**
     * ratio weights color1 and 1 - ratio weights color2, so with ratio 0.25, red 200 and red 0
     * blend to 50. Alpha is discarded and the result is fully opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float f1 = ratio;
        float f2 = 1 - f1;

        float r1 = Color.red(color1);
        float g1 = Color.green(color1);
        float b1 = Color.blue(color1);

        float r2 = Color.red(color2);
        float g2 = Color.green(color2);
        float b2 = Color.blue(color2);

        final int r = (int) (r1 * f1 + r2 * f2);
        final int g = (int) (g1 * f1 + g2 * f2);
        final int b = (int) (b1 * f1 + b2 * f2);

        return Color.rgb(r, g, b);
    }

    /*
     * Update the text color of the child to reflect the current selectedPosition
     */
    public void updateTextColors(int selectedPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only TextView children are recolored, but i counts every child, so other views still
            // take up indices.
            if (TextView.class.isInstance(getChildAt(i))) {
                int textColorOn = ThemeColors.getTextButtonFocusColor(context);
                int textColorOff = ThemeColors.getTextButtonNormalColor(context);
                TextView t = (TextView) getChildAt(i);
                t.setTextColor((selectedPosition == i) ? textColorOn : textColorOff);
            }
        }
    }

    void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    void setCustomColorizer(TabColorizer customColorizer) {
        this.customColorizer = customColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final TabColorizer tabColorizer = customColorizer != null
                ? customColorizer
                : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index here; otherwise getChildAt returns null
            // and getLeft throws.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolates only mid-swipe and only when a next tab exists; on the last tab the
            // indicator stays where it is.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The argument order gives nextColor the offset as its weight, so the color
                    // shifts toward the next tab as the swipe progresses.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges are interpolated linearly: left 0, next left 100 and offset 0.25 give
                // 25.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorHeight,
                    right, height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);

    }
}
