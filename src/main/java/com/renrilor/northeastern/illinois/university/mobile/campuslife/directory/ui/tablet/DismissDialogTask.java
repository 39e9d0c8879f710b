/*
 * Closes the static loading dialog of TabletDirectoryDetailsFragment from the timer's thread, then
 * cancels that timer.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * DismissDialogTask -- Internal class to dismiss Dialog when timer task is run
 */
class DismissDialogTask extends TimerTask {
    final Timer timer;
    final TabletDirectoryDetailsFragment fragment;

    DismissDialogTask(TabletDirectoryDetailsFragment fragment, Timer timer) {
        this.fragment = fragment;
        this.timer = timer;
    }

    @Override
    public void run() {
        TabletDirectoryDetailsFragment.loadingDialog.dismiss();
        // Cancelling stops any further runs of tasks on the same timer.
        timer.cancel();
    }
}
