/*
 * Turns the asynchronous RequestHandler callback into a blocking call. sendAndWait registers,
 * sends the request tagged with requestId, and waits on this object's monitor until onResult sees
 * a matching id or the timeout passes. The response field hands the result from the callback
 * thread to the waiting thread.
 */
package com.net.http.util;

import com.school.core.common.Logger;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.b.a.tracking.RequestHandler;

import java.util.Random;

/**
 * Response observer for blocking network requests.
 */

class RequestWaiter extends RequestHandler {

	private int requestId;
	private NetworkResponse response;

	//--------------------------------------------------------------------------
	RequestWaiter() {

		// A random non-negative id lets onResult ignore results that belong to other requests.
		this.requestId = new Random().nextInt(Integer.MAX_VALUE);
	}

	//--------------------------------------------------------------------------
	NetworkResponse sendAndWait(HttpRequest request, long timeout) {

		// Cleared first so that a timeout returns null instead of an earlier response.
		response = null;

		register(1001);

		synchronized (this) {
			// Sent while holding this monitor, so a reply cannot notify before the wait starts.
			deliverResponse(1000, requestId, request);

			try {
				// Per Object.wait, a timeout of 0 waits with no time limit.
				wait(timeout);
			} catch (InterruptedException e) {
				Logger.warn("REQUEST CANCELLED: " + request.getUrl());
				Thread.currentThread().interrupt();
			}
		}

		// Runs after any wake-up: result, timeout or interrupt.
		unregister(1001);

		return response;
	}

	//--------------------------------------------------------------------------
	@Override
	protected void onResult(int cat, int resultId, NetworkResponse response) {

		if (resultId == requestId) {

			this.response = response;

			synchronized (this) {
				notify();
			}
		}
	}
}
