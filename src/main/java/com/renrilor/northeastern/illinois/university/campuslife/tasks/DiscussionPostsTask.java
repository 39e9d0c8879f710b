/*
 * Fetches discussion threads from the URL on every run, with no cache lookup first. It narrows the
 * request to a single thread when a threadId is given. A full list is stored in
 * AppState.discussionsCache under the key, while a single-thread result is merged into the already
 * cached list through LoadSectionsTask.replacePost. With withOffset set, the current discussion
 * and post in AppState are also re-pointed at the fresh objects. Errors follow the same 401
 * token-reset path as the other tasks.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.DiscussionList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

public class DiscussionPostsTask extends TaskBase {

	private String url;
	private String key;
	private String threadId;
	private boolean authenticated;
	private boolean withOffset;
	
	public DiscussionPostsTask(String url, String key, String threadId, boolean auth, boolean withOffset) {
		this.url = url;
		this.key = key;
		this.threadId = threadId;
		this.authenticated = auth;
		this.withOffset = withOffset;
	}
	
	/**
	 * Leaves threadId null, so fetchPosts requests and caches the whole list.
	 */
	public DiscussionPostsTask(String url, String key, boolean auth, boolean withOffset) {
		this.url = url;
		this.key = key;
		this.authenticated = auth;
		this.withOffset = withOffset;
	}
	
	protected DiscussionList fetchPosts(Object... params) {
		DiscussionList posts = null;
		if (!HttpUtil.isBlank(url)) {
			String fullUrl = url.trim();
			if (!HttpUtil.isBlank(threadId)) {
				// The parameter is joined with '&', so the URL must already carry a query string;
				// for example "x?a=1" with threadId "12" becomes "x?a=1&threadId=12".
				fullUrl += "&threadId=" + threadId;
			}
			HttpRequest https = new HttpRequest(fullUrl);
			if (authenticated) {
				https.setAuthProvider(AuthProvider.getInstance());
			}
			https.setOffset(withOffset ? isCached(https.getQualifiedName()) : 0);
			NetworkResponse res = NetworkRequestHelper.sendRequest(https, Constants.BASE_TIMEOUT * 3L);
			if (res != null) {
				if (!res.hasError()) {
					// store
					// get the response JSON
					posts = DiscussionList.parse(res.getBody());
					// replacePost only swaps a thread when the key is already cached and the
					// response holds exactly one thread. Otherwise the cache is left unchanged,
					// though posts is still returned.
					if (HttpUtil.isBlank(threadId)) {
						AppState.discussionsCache.put(key, posts);
					} else {
						LoadSectionsTask.replacePost(key, threadId, posts);
					}
					if (withOffset) {
						// Replaces AppState.currentDiscussion and currentPost with the matching
						// objects from this response, by case-insensitive id.
						LoadSectionsTask.selectCurrentCourse(posts);
					}
				} else {
					// check for 401
					if (res.getStatusCode() == 401) {
						// remove the refresh token
						PreferenceStore.getInstance().put(IntentExtras.refreshTokenKey, (String) null);
						// set no token to request a new refresh taken
						AuthProvider.getInstance().setToken(null);
						// Clearing sections here sends LoadSectionsTask back to the network on its
						// next run.
						AppState.sectionsByTerm.clear();
						AppState.tokenReset = true;
						if (AppState.authenticatedBefore) {
							// there's already been an authenticated request before trying unauthenticated
							AppState.reauthRequired = true;
						}
					} else {
						// error
						Logger.log("Error: " + res.getErrorMessage() + "\nFrom: " + url);
					}
				}
			} else {
				Logger.log("Timed out waiting for a response from the network." + "\nFrom: " + url);
			}
		}
		return posts;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchPosts(params);
	}
}
