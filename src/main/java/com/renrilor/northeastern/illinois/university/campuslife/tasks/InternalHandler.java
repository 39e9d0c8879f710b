/*
 * Runs on the main looper and routes posted results: code 1 finishes the owning task with its
 * single result, and code 2 forwards progress values.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InternalHandler extends Handler {
	InternalHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		final AsyncTaskResult result = (AsyncTaskResult) msg.obj;
		switch (msg.what) {
		case 1:
			// There is only one result
			result.owner.finish(result.args[0]);
			break;
		case 2:
			result.owner.onProgressUpdate(result.args);
			break;
		}
	}
}
