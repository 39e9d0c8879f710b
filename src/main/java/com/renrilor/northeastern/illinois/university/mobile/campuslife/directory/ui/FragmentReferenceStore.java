/*
 * Interface for a store that keeps running tasks under a fragment key, returns weak references by
 * id, and removes a fragment's task on request.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.lang.ref.WeakReference;

/**
 * Keeps tasks and references keyed by fragment.
 */
public interface FragmentReferenceStore {

    void putTask(String fragmentKey, TaskBase task);

    WeakReference getReference(String id);

    void removeTask(String fragmentKey);

}
