/*
 * Submits the post held in AppState.pendingPost as the request body and parses the reply as a
 * DiscussionList. On success it starts a DiscussionPostsTask on the same URL to refresh the
 * current discussion under postsKey. Errors are logged and their message is kept in errorMessage.
 * There is no 401 token handling.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.DiscussionList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

public class ThreadListTask extends TaskBase {
	
	/**
	 * Holds the server's message after an error response. It stays null after a success, a timeout
	 * or a blank URL.
	 */
	private String errorMessage = null;
	
	private String url;
	private String postsKey;
	private boolean authenticated;
	
	public ThreadListTask(String url, String postsKey, boolean auth) {
		this.url = url;
		this.postsKey = postsKey;
		this.authenticated = auth;
	}
	
	protected DiscussionList fetchThread(Object... params) {
		DiscussionList forumPosts = null;
		if (!HttpUtil.isBlank(url)) {
			// fetch the forum posts, then reload the current thread
			HttpRequest https = new HttpRequest(url.trim());
			if (authenticated) {
				https.setAuthProvider(AuthProvider.getInstance());
			}
			// Fixed mode; withOffset and isCached are not used by this task.
			https.setMode(1);
			https.setOffset(2);
			https.setRequestType(2009);
			// the post (title, body, threadId, messageId) the posting screen left in AppState.pendingPost
			https.setBody(AppState.pendingPost);
			NetworkResponse response = NetworkRequestHelper.sendRequest(https, Constants.BASE_TIMEOUT * 3L);
			if (response != null) {
				if (!response.hasError()) {
					forumPosts = DiscussionList.parse(response.getBody());
					// With no current discussion this stays null, and the follow-up task then
					// fetches and caches the whole list under postsKey.
					String threadForPostId = null;
					if (AppState.currentDiscussion != null) {
						threadForPostId = AppState.currentDiscussion.getId();
					}
					// Passes true as the auth flag and this task's authenticated value as
					// withOffset. The refresh therefore always carries the auth provider, and it
					// re-points the current discussion only when authenticated is true.
					DiscussionPostsTask dpt = new DiscussionPostsTask(url, postsKey, threadForPostId, true, authenticated);
					dpt.execute();		
				} else {
					errorMessage = response.getErrorMessage();
					Logger.log("Error: " + response.getErrorMessage() + "\nFrom: " + url);
				}
			} else {
				Logger.log("Timed out waiting for a response from the network." + "\nFrom: " + url);
			}
		}
		return forumPosts;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchThread(params);
	}
}
