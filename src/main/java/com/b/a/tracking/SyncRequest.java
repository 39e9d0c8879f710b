package com.b.a.tracking;

import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;

import java.util.Random;

/**
 * Sends a request and blocks. It listens on id 1001, hands the request to listeners of id 1000
 * with its own random id as the code, then waits.
 */
class SyncRequest extends RequestHandler
{
	private int requestId;

	private NetworkResponse pendingResponse;


	public SyncRequest()
	{
		requestId = new Random().nextInt(Integer.MAX_VALUE);
	}


	NetworkResponse sendAndWait(HttpRequest request, long time)
	{
		pendingResponse = null;

		register(1001);

		synchronized (this)
		{
			this.deliverResponse(1000, requestId, request);

			try
			{
				// Returns on notify, timeout or interrupt. The monitor is released while waiting.
				wait(time);
			}
			catch (InterruptedException e)
			{
				Logger.log("REQUEST CANCELLED: " + request.getUrl());
				Thread.currentThread().interrupt();
			}
		}

		unregister(1001);

		return pendingResponse;
	}


	/**
	 * Acts only on results carrying this instance's id. A response without hasError() removes the
	 * sent tracking events from the buffer, both in memory and in preferences; events tracked since
	 * the send stay, after the '['. Any such result then wakes sendAndWait.
	 */
	@Override
	protected void onResult(int eventId, int code, NetworkResponse response)
	{
		if (code == this.requestId && response != null)
		{
			if (!response.hasError() && Tracker.trackerData != null)
			{
				Tracker.trackerData.delete(Tracker.trackerData.length() > Tracker.sentLength ? 1 : 0, Tracker.sentLength + 1);
				PreferenceStore.getInstance().putString(Tracker.TRACKER_DATA, Tracker.trackerData.toString());
			}

			pendingResponse = response;

			synchronized (this)
			{
				notify();
			}
		}
	}

}
