/*
 * Global layout callback that sizes the image grid once the grid has a measured width. It fits as
 * many thumbnail-plus-spacing cells as the width allows and makes each cell as tall as its column
 * is wide.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.ViewTreeObserver;
import android.widget.GridView;

class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ImageGridFragment fragment;
    final GridView grid;

    GridLayoutListener(ImageGridFragment fragment, GridView grid) {
        this.fragment = fragment;
        this.grid = grid;
    }

    @Override
    public void onGlobalLayout() {
        // A column count of zero means it has not been computed yet; once it is set, later layout
        // passes do nothing.
        if (fragment.imageAdapter.getColumnCount() == 0) {
            // Example: width 1000 with thumb 100 and spacing 10 gives floor(1000 / 110) = 9
            // columns.
            final int columnCount = (int) Math.floor(
                    grid.getWidth() / (fragment.thumbSize + fragment.thumbSpacing));
            // Zero columns result when the grid is narrower than one cell or has width 0; skipping
            // that case also avoids dividing by zero below.
            if (columnCount > 0) {
                // With the numbers above, each column gets 1000 / 9 - 10 = 101 pixels, which is
                // used as the item height.
                final int colwidth = (grid.getWidth() / columnCount) - fragment.thumbSpacing;
                fragment.imageAdapter.setColumnCount(columnCount);
                fragment.imageAdapter.setItemHeight(colwidth);
            }
        }
    }

}
