package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

/**
 * Takes no arguments; the threshold is set by whatever fires this callback.
 */
public interface ThresholdCallback {

    /**
     * Triggered only after a specified threshold is reached.
     */
    void onThresholdReached();
}
