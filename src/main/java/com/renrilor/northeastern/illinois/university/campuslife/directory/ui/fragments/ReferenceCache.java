/*
 * Contract for keyed task storage: tasks are put and removed by string key, and a weak reference
 * is looked up by key.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import java.lang.ref.WeakReference;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

public interface ReferenceCache {
	WeakReference getCachedReference(String key);

	void putTask(String key, TaskBase task);

	void removeTask(String key);
}
