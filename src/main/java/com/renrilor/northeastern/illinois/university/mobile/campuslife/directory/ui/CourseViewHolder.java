package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

/**
 * The view holder for the result list
 */
public class CourseViewHolder {
    
    /**
     * The primary view
     */
    View primaryView;
    
    /**
     * The secondary view
     */
    View secondaryView;

}
