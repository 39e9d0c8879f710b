/*
 * Dismisses the class screen's shared activeDialog if one is set, then cancels its own timer so it
 * runs only once. It leaves activeDialog itself unchanged.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Timer;
import java.util.TimerTask;

class DismissDialogTask extends TimerTask {
    final EnrollmentClassesScreen screen;
    final Timer timer;

    DismissDialogTask (EnrollmentClassesScreen screen, Timer t) {
        this.screen = screen;
        this.timer = t;
    }

    @Override
    public void run() {
        if (EnrollmentClassesScreen.activeDialog != null) {
            EnrollmentClassesScreen.activeDialog.dismiss();
        }
        timer.cancel();
    }
}
