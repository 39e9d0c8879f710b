/*
 * Timer task that dismisses RoasterFragment's shared loadingDialog and then cancels its own timer,
 * so it fires once. It runs on the timer's thread, not the UI thread.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Timer;
import java.util.TimerTask;

class RoasterDismissTask
        extends
        TimerTask {
    final RoasterFragment fragment;
    final Timer timer;


    RoasterDismissTask(RoasterFragment fragment, Timer timer) {
        this.fragment = fragment;
        this.timer = timer;
    }


    @Override
    public void run() {
        RoasterFragment.loadingDialog.dismiss();
        timer.cancel();
    }
}
