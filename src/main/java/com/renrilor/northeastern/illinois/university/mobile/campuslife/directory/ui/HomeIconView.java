package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.FieldHomeIcon;

/**
 * Home icon whose compact mode follows HomeScreen.showBackground.
 */
class HomeIconView extends FieldHomeIcon {
    final HomeIconAdapter outer;

    HomeIconView(HomeIconAdapter outerInstance, Context context, DashboardItem item,
            int layoutId) {
        super(context, item, layoutId);
        this.outer = outerInstance;
    }

    @Override
    protected boolean isCompact() {
        // Reads the static flag on each call, so a change takes effect on the next layout.
        return HomeScreen.showBackground;
    }
}
