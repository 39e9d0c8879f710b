package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class SearchRunnable implements Runnable {
    final HomeScreen screen;
    final String query;

    SearchRunnable(HomeScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    @Override
    public void run() {
        // Each run starts a new task, so this runnable can be posted more than once.
        new ActiveItemTask(screen, query, false).execute();
    }
}
