/*
 * Callable base carrying an args array that the background run receives.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import java.util.concurrent.Callable;

abstract class AbstractWorkerCallable implements Callable {
	Object[] args;
}
