package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

/**
 * Starts the wrapped task when run, which lets the start be posted or delayed.
 */
class DeferredTaskRunner implements Runnable {
    final HomeScreen screen;
    final LoadSectionsTask task;

    DeferredTaskRunner(HomeScreen screen, LoadSectionsTask task) {
        this.screen = screen;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.execute();
    }
}
