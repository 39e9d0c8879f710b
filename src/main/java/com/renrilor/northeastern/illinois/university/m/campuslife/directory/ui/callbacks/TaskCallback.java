package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

import java.lang.ref.WeakReference;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

/**
 * References come back as a raw WeakReference; get() can return null once the task is collected.
 */
public interface TaskCallback {

    /**
     * Returns a reference to the task registered under the given tag
     *
     * @return a reference to the task
     */
    WeakReference getTaskReference(String tag);

    /**
     * Called when a task is started.
     */
    void onTaskStarted(String tag, TaskBase task);
}
