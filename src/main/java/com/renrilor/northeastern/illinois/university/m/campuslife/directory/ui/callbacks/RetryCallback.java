package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

/**
 * Takes no arguments, so the implementer must keep whatever state a retry needs.
 */
public interface RetryCallback {
    /**
     * Generic on retry call back
     */
    void onRetry();
}
