package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Map;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;

/**
 * Runs the default buildings load for its side effects only.
 */
public class NoOpMapTask extends DefaultBuildingsLoadTask {
    private HomeScreen screen;

    public NoOpMapTask(HomeScreen screen) {
        this.screen = screen;
    }

    /**
     * The loaded map is discarded.
     */
    protected void onMapLoaded(Map buildings) {
    }

    @Override
    protected void onPostExecute(Object result) {
        onMapLoaded((Map) result);
    }
}
