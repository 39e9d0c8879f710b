/*
 * Fetches a single Profile from a URL on a background thread, attaching the shared AuthProvider
 * credentials only when the task was built as authenticated.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Profile;
import com.school.model.ProfileWrapper;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;

public class ItemFetchTask extends TaskBase {

    private String url;
    private boolean authenticated;
    /**
     * Set when the request fails or gets no response. This lets callers tell a failure apart from
     * a reply that held no profile, since both make fetchItem return null.
     */
    protected boolean hadError = false;

    public ItemFetchTask(String url, boolean authenticated) {
        this.url = url;
        this.authenticated = authenticated;
    }

    protected Profile fetchItem(Object... params) {
        Profile result = null;
        if (!HttpUtil.isBlank(url)) {
            HttpRequest res = new HttpRequest(url.trim());
            if (authenticated) {
                res.setCredentials(AuthProvider.getInstance());
            }
            res.setMode(2);
            NetworkResponse count = NetworkRequestHelper.sendRequest(res,
                    Constants.connectTimeoutMillis * 2L);
            // A null response means no reply arrived within twice the connect timeout, and it is
            // flagged and reported the same way as an error reply.
            if (null != count) {
                if (!count.hasError()) {
                    ProfileWrapper wrapper = ProfileWrapper.parse(count
                            .getValue());
                    // An unparseable or empty wrapper leaves the result null without setting
                    // hadError.
                    if (wrapper != null && !wrapper.isEmpty()) {
                        result = wrapper.getProfile();
                    }
                } else {
                    hadError = true;
                    reportProgress("error");
                }
            } else {
                hadError = true;
                reportProgress("error");
            }
        }
        return result;
    }

    /**
     * Executed on a background process thread.
     */
    @Override
    protected Object doInBackground(Object[] args) {
        Profile result = this.fetchItem(args);

        return result;
    }

}
