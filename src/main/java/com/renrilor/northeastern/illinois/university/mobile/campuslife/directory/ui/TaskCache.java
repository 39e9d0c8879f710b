/*
 * Contract for storing background tasks under a string key, reading them back through a weak
 * reference and removing them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.lang.ref.WeakReference;

public interface TaskCache {

	public void putTask(String key, TaskBase result);
	
	public WeakReference getReference(String key);
	
	public void removeTask(String key);
}
