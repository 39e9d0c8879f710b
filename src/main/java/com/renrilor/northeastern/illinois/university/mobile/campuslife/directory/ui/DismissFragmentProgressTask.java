/*
 * Timer task that, when it fires, closes the static DirectoryFragment.loadingDialog and then
 * cancels its own timer, so it runs once.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Timer;
import java.util.TimerTask;

class DismissFragmentProgressTask extends TimerTask
{
    final DirectoryFragment fragment;
    final Timer timer;
    
    DismissFragmentProgressTask(final DirectoryFragment fragment, final Timer timer) {
        super();
        this.fragment = fragment;
        this.timer = timer;
    }
    
    @Override
    public void run() {
        DirectoryFragment.loadingDialog.dismiss();
        this.timer.cancel();
    }
}
