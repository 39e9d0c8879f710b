/*
 * Wraps the start of a given sections load task as a Runnable; run uses only the task, not the
 * stored activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

class TaskRunnable implements Runnable
{
	final SideBarActivity activity;
	final LoadSectionsTask task;
	
	TaskRunnable(SideBarActivity activity, LoadSectionsTask task)
	{
		this.activity = activity;
		this.task = task;
	}
	
	@Override
	public void run() {		
		task.execute();				
	}
}
