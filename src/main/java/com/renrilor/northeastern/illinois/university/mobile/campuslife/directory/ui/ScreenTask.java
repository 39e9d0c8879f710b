/*
 * Background task whose work step returns the screen's getTwitterAuthUrl value.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

public class ScreenTask extends TaskBase {
    protected AbstractScreen screen;

    public ScreenTask(AbstractScreen screen) {
        this.screen = screen;
    }

    /**
     * The params are ignored; the result depends only on the screen given to the constructor.
     */
    protected String getScreenTitle(Object... params) {
        String serviceUrl = this.screen.getTwitterAuthUrl();
        return serviceUrl;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return getScreenTitle(params);
    }

}
