/*
 * Runs one blocking SyncRequest.sendAndWait on a background thread, bounded by
 * Constants.REQUEST_TIMEOUT, then calls onTrackDone on the main thread with null, whether the send
 * succeeded, failed or timed out.
 */
package com.b.a.tracking;

import android.os.AsyncTask;

import com.norsarix.loader.Constants;
import com.school.model.HttpRequest;

class TrackTask extends AsyncTask<Void, Void, String>
{
	private HttpRequest request;


	public TrackTask(HttpRequest request)
	{
		this.request = request;
	}


	@Override
	protected String doInBackground(Void... params)
	{
		SyncRequest handler = new SyncRequest();
		handler.sendAndWait(request, Constants.REQUEST_TIMEOUT);

		return null;
	}


	@Override
	protected void onPostExecute(String response)
	{
		this.onTrackDone(response);
	}


	protected void onTrackDone(String response)
	{}

}
