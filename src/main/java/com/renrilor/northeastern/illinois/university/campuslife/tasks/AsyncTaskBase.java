package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A small copy of AsyncTask: the work runs in runInBackground on an executor, and the result
 * comes back on the main thread through onImageLoaded.
 */
public abstract class AsyncTaskBase {

	private static final InternalHandler handler = new InternalHandler();

	// Set once the worker has started, so a cancelled future does not post a second result.
	final AtomicBoolean loader = new AtomicBoolean();
	private final WorkerCallable worker;
	private final TaskFutureTask future;
	private volatile Status status = Status.PENDING;

	public AsyncTaskBase() {
		worker = new WorkerCallable(this);
		future = new TaskFutureTask(this, worker);
	}

	protected abstract Object runInBackground(Object[] params);

	protected void onImageLoaded(Object result) {
	}

	protected void onProgressUpdate(Object... values) {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	public final AsyncTaskBase execute(Object... params) {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public final AsyncTaskBase executeOnExecutor(Executor exec, Object... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		status = Status.RUNNING;
		worker.args = params;
		exec.execute(future);
		return this;
	}

	public final void load() {
		execute();
	}

	public final void start() {
		execute();
	}

	void deliverResult(Object result) {
		if (!loader.get()) {
			postResult(result);
		}
	}

	Object postResult(Object result) {
		handler.obtainMessage(1, new AsyncTaskResult(this, result)).sendToTarget();
		return result;
	}

	void finish(Object result) {
		if (!isCancelled()) {
			onImageLoaded(result);
		}
		status = Status.FINISHED;
	}
}
