/*
 * Wraps the start of a CurrentTermTask for one module id, with its flag set to false, so the start
 * can be handed over as a Runnable.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class ModuleFetchRunnable implements Runnable
{
	final SideBarActivity activity;
	final String moduleId;
	
	ModuleFetchRunnable(SideBarActivity activity, String name)
	{
                this.activity = activity;
		this.moduleId = name;
	}
	
	@Override
	public void run()
	{
		CurrentTermTask task = new CurrentTermTask(activity, moduleId, false);
						
		task.execute();
	}
}
