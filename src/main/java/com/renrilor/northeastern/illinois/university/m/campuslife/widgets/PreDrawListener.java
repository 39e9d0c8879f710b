package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs once, just before the frame that follows a swap: the dragged image's offset takes up the
 * distance already travelled, and the neighbour that changed places slides from its old top into
 * its new slot.
 */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final DraggListView listView;
    final ViewTreeObserver observer;
    final long swappedId;
    final int deltaY;
    final int swappedTop;

    PreDrawListener(DraggListView listView, ViewTreeObserver observer, long swappedId, int deltaY, int swappedTop) {
        this.listView = listView;
        this.observer = observer;
        this.swappedId = swappedId;
        this.deltaY = deltaY;
        this.swappedTop = swappedTop;
    }

    @Override
    public boolean onPreDraw() {
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        listView.topOffset += deltaY;
        View swappedView = listView.findViewByItemId(swappedId);
        if (swappedView != null) {
            swappedView.setTranslationY(swappedTop - swappedView.getTop());
            ObjectAnimator animator = ObjectAnimator.ofFloat(swappedView, View.TRANSLATION_Y, 0);
            animator.setDuration(150);
            animator.start();
        }
        return true;
    }
}
