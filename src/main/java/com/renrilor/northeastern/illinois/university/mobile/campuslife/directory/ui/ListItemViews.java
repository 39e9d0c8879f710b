/*
 * Holds a header view and a content view for one list item.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

public class ListItemViews {
    View headerView, contentView;
}
