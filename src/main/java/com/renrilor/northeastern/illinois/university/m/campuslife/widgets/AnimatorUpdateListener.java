package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.animation.ValueAnimator;

/**
 * Redraws the list on every step of the drop animation, so the floating image is seen moving.
 */
class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final DraggListView listView;

    AnimatorUpdateListener(DraggListView listView) {
        this.listView = listView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        listView.invalidate();
    }
}
