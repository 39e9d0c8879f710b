/*
 * Timer task that, when it fires, closes the static DirectoryDetailScreen.messageDialog and then
 * cancels its own timer, so it runs once.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Timer;
import java.util.TimerTask;

class DismissDetailProgressTask extends TimerTask
{
    final DirectoryDetailScreen screen;
    final Timer timer;
    
    DismissDetailProgressTask(final DirectoryDetailScreen screen, final Timer timer) {
        super();
        this.screen = screen;
        this.timer = timer;
    }
    
    @Override
    public void run() {
        DirectoryDetailScreen.messageDialog.dismiss();
        this.timer.cancel();
    }
}
