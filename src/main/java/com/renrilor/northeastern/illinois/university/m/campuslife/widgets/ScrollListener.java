package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.widget.AbsListView;

/**
 * While an item is dragged, a scroll of the list (also the list's own auto-scroll) can bring a new
 * neighbour under the floating image, so the swap check runs again; when the list comes to rest
 * during an auto-scroll, the next scroll step is taken.
 */
class ScrollListener implements AbsListView.OnScrollListener {

    final DraggListView listView;
    private int firstVisible = -1;

    ScrollListener(DraggListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisible != firstVisibleItem) {
            firstVisible = firstVisibleItem;
            if (listView.dragging && listView.dragItemId != -1) {
                listView.updateNeighbors(listView.dragItemId);
                listView.updateDragPosition();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && listView.dragging && listView.autoScrolling) {
            listView.autoScroll();
        }
    }
}
