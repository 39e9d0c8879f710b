/*
 * Holds a row view, its check view and a label together for one list row.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

public class ViewHolder {
    View rowView;
    View checkView;
    String label;
}
