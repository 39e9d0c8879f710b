package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.PlayStoreVersionCheckTask;

public class BooleanResultTask extends PlayStoreVersionCheckTask {
    final HomeScreen screen;

    public BooleanResultTask(HomeScreen screen) {
        this.screen = screen;
    }

    /**
     * The base handling runs first. The result is unboxed, so it must be a non-null Boolean.
     */
    protected void onResult(Boolean result) {
        super.onPostExecute(result);
        if (result.booleanValue()) {
            // The upgrade dialog is shown only for true.
            this.screen.showUpgradeDialog();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((Boolean) result);
    }
}
