/*
 * Stores load tasks by feed URL as weak references, so child fragments can share them through
 * their parent.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.lang.ref.WeakReference;

/**
 * Abstraction for an object that holds tasks.
 */
public interface TaskCache {
WeakReference getTask(String url);
void putTask(String url, TaskBase task);
void removeTask(String url);
}
