package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.view.View;
import android.widget.AdapterView;

/**
 * Starts a drag on a long press: the pressed item is replaced on screen by a floating image of it,
 * and its neighbours are noted for the first swap.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final DraggListView listView;

    ItemLongClickListener(DraggListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        listView.topOffset = 0;
        int pressed = listView.pointToPosition(listView.downX, listView.downY);
        if (pressed == AdapterView.INVALID_POSITION) {
            return false;
        }
        View selected = listView.getChildAt(pressed - listView.getFirstVisiblePosition());
        if (selected == null) {
            return false;
        }
        listView.dragItemId = listView.getAdapter().getItemId(pressed);
        listView.dragDrawable = listView.createDragDrawable(selected);
        selected.setVisibility(View.INVISIBLE);
        listView.dragging = true;
        listView.updateNeighbors(listView.dragItemId);
        return true;
    }
}
