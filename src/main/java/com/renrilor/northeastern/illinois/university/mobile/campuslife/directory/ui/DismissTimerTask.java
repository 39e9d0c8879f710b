/*
 * When the timer fires, it dismisses the fragment's static progress dialog and cancels the owning
 * timer so that nothing further runs on it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Timer;
import java.util.TimerTask;

class DismissTimerTask extends TimerTask {
    final MyContactsDirectoryFragment fragment;

    final Timer timer;

    DismissTimerTask(MyContactsDirectoryFragment fragment, Timer timer) {
        this.fragment = fragment;
        this.timer = timer;
    }

    @Override
    public void run() {
        MyContactsDirectoryFragment.progressDialog.dismiss();
        timer.cancel();
    }
}
