package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class HomeUpdateRunnable implements Runnable {
    final HomeScreen screen;

    HomeUpdateRunnable(HomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this runnable.
        screen.registerForPush();
    }
}
