/*
 * Shared base for the background loaders, providing a cache-presence check that sets request modes
 * and progress helpers that publish only while connected.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.os.AsyncTask;

import com.net.http.core.ConnectionState;
import com.b.a.a.storage.LocalCache;

public abstract class TaskBase extends AsyncTask<Object, Object, Object> {
	/**
	 * Returns 3 when LocalCache holds a value for key, and 0 when it does not or the lookup
	 * throws.
	 */
	public static int isCached(final String key){
		int result = 0;
		
		try {
			Object obj = LocalCache.getInstance().get(key);
			if(obj != null)
				result = 3;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	protected void reportProgress(Object... values){
	    // When offline, publishes null in place of the given values, so listeners must handle a
	    // null progress array.
	    publishProgress(ConnectionState.isConnected() ? values : null);
	}

	protected void reportError(String message){
	    reportProgress(message);
	}

	protected void setStatus(String message){
	    reportProgress(message);
	}
}
