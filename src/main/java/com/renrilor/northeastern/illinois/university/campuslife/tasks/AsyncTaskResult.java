/*
 * Pairs the owning task with the values the main-thread handler delivers to it.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

class AsyncTaskResult {
	final AsyncTaskBase owner;
	final Object[] args;

	AsyncTaskResult(AsyncTaskBase owner, Object... args) {
		this.owner = owner;
		this.args = args;
	}
}
