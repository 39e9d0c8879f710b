/*
 * Background body of a task: sets the owner's loader flag, lowers thread priority, runs the task's
 * work and posts its result.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

class WorkerCallable extends AbstractWorkerCallable {

	final AsyncTaskBase owner;
	WorkerCallable(AsyncTaskBase owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Object call() {
		this.owner.loader.set(Boolean.TRUE);
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		return this.owner.postResult(owner.runInBackground(args));
	}

}
