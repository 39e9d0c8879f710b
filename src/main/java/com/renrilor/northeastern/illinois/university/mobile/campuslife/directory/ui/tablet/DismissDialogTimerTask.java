/*
 * Timer job that, when it fires, dismisses the screen's shared modal dialog and cancels its own
 * timer, so no further tasks from that timer run.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import java.util.Timer;
import java.util.TimerTask;

class DismissDialogTimerTask extends TimerTask {
    final TabletEnrollmentScreen screen;
    final Timer timer;
    DismissDialogTimerTask(TabletEnrollmentScreen screen,Timer timer) {
        super();
        this.screen = screen;
        this.timer = timer;
    }
    public void run() {
        TabletEnrollmentScreen.modalDialog.dismiss();
        timer.cancel();
    }
}
