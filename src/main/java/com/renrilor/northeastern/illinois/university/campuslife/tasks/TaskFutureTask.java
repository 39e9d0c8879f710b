/*
 * Runs the worker callable and, once it completes, hands the owning task its value, or null when
 * it was interrupted or cancelled.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFutureTask extends FutureTask {

	final AsyncTaskBase owner;
	TaskFutureTask(AsyncTaskBase owner, Callable callable) {
		super(callable);
		this.owner = owner;
	}

	@Override
	protected void done() {
		try {
			this.owner.deliverResult(get());
		} catch (InterruptedException e) {
			Log.w("AsyncTask", e);
			this.owner.deliverResult(null);
		} catch (ExecutionException e) {
			e.printStackTrace();
			// The worker started, so deliverResult would post nothing; post the failure directly.
			this.owner.postResult(null);
		} catch (CancellationException e) {
			// Cancellation ends here, and the task receives null through the same delivery path as
			// a normal result.
			this.owner.deliverResult(null);
		}
	}
	
}
