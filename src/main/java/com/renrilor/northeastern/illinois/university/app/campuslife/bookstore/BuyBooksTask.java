/*
 * Runs the inherited section load. When it finishes, it asks BookstoreAlert to update the current
 * term, but only if results arrived and the activity is not finishing.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.content.Context;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Map;

class BuyBooksTask extends LoadSectionsTask {

	private Context context;

	public BuyBooksTask(Context context, String authToken, boolean needChangedResult, boolean useCache) {
		super(authToken, needChangedResult, useCache);
		this.context = context;
	}

	protected void handleResult(Map result) {
		// The context must be an Activity for this cast; a null or empty map skips the update.
		if (!((Activity) context).isFinishing() && result != null && result.size() > 0) {
			BookstoreAlert.updateCurrentTerm();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Map) result);
	}

}
