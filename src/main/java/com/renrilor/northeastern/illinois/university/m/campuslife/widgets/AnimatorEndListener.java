package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a drop: the list ignores touches while the floating image settles, and afterwards the item
 * is shown in its new place, the image removed and the drag state cleared.
 */
class AnimatorEndListener extends AnimatorListenerAdapter {

    final DraggListView listView;
    final View dragView;

    AnimatorEndListener(DraggListView listView, View dragView) {
        this.listView = listView;
        this.dragView = dragView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listView.prevItemId = -1;
        listView.dragItemId = -1;
        listView.nextItemId = -1;
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
        }
        listView.dragDrawable = null;
        listView.setEnabled(true);
        listView.invalidate();
    }
}
