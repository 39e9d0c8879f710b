/*
 * Runs an HttpRequest synchronously through a fresh RequestWaiter. The last call's status and
 * message are stored in static fields that can be read after execute returns.
 */
package com.net.http.util;

import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

/**
 * Blocking network requests.
 */

public class SyncRequest {

	/**
	 * Shared by all callers and overwritten by every execute, including calls with a null request.
	 */
	public static String lastMessage;
	public static int lastStatus;

	static String TIMEOUT_MESSAGE = "Network timed out.";

	//--------------------------------------------------------------------------
	public static NetworkResponse execute(HttpRequest request, long timeout) {
		NetworkResponse response = null;

		if (request != null) {
			RequestWaiter handler = new RequestWaiter();
		
			//------------------------------------------------------------
			// Send request, blocking until response
			//
			response = handler.sendAndWait(request, timeout);
		}

		// A null response from a null request, a timeout or an interrupt stores status 999 and
		// TIMEOUT_MESSAGE.
		lastStatus = (response == null) ? 999 : response.getStatusCode();
		lastMessage = (response == null) ? TIMEOUT_MESSAGE : response.getMessage();

		return response;
	}

}
