package com.renrilor.northeastern.illinois.university.campuslife.tasks;

/**
 * Indicates the current status of the task.
 */
public enum Status {
    PENDING,
    RUNNING,
    FINISHED,
}
