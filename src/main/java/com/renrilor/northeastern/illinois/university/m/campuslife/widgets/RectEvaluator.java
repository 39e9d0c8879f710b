package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Moves a rectangle's edges in a straight line from the start bounds to the end bounds.
 */
class RectEvaluator implements TypeEvaluator<Rect> {

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        return new Rect(interpolate(startValue.left, endValue.left, fraction),
                interpolate(startValue.top, endValue.top, fraction),
                interpolate(startValue.right, endValue.right, fraction),
                interpolate(startValue.bottom, endValue.bottom, fraction));
    }

    private static int interpolate(int start, int end, float fraction) {
        return (int) (start + fraction * (end - start));
    }
}
