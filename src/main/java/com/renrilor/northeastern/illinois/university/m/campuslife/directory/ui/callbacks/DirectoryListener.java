package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

import android.view.View;

import com.school.model.DiningHall;

/**
 * Used to provide notification callbacks.
 */
public interface DirectoryListener {

    /**
     * Called when the leaf node is selected
     *
     * @param item the selected entry
     */
    void onItemSelected(DiningHall item);

    /**
     * Called to trigger a refresh
     */
    void refresh();

    /**
     * @return the header view shown above the list
     */
    View getListHeaderView();
}
