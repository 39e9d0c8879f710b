/*
 * Background task that asks the SSO endpoint for session settings, copies them onto the login
 * screen, and then tells the screen to load its page. runInBackground builds the request URL from
 * the screen's base URL and the user id. onSsoResponse then fills the screen's extraParam,
 * pageUrl, httpMethod, postBody and contentType fields, saves the key in preferences and sets it
 * as a cookie. loadPage runs last whatever the outcome, so the screen must be able to load with
 * only the fields that were filled.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Status;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.net.URL;
import java.util.Hashtable;

/**
 * Fetches the SSO session settings, then loads the login page.
 *
 */
class SsoConfigTask extends AsyncTask {

    final WebLoginScreen screen;

    private String userId = null;

    public SsoConfigTask(WebLoginScreen screen, String userId) {
        super();
        this.screen = screen;
        this.userId = userId;
    }

    protected NetworkResponse runInBackground(Object... params) {
        // The user id goes through HttpUtil.urlEncode before it is added as the idp query value.
        // The full URL is kept in screen.postData, which the error log below reuses.
        screen.postData = screen.baseUrl + "?idp=" + HttpUtil.urlEncode(userId);

        HttpRequest request = new HttpRequest(screen.postData, AuthProvider.getInstance());
        request.setMode(2);

        // The request gets three times the shared Constants.timeout.
        return NetworkRequestHelper.sendRequest(request, Constants.timeout * 3L);
    }

    protected void onSsoResponse(NetworkResponse responses) {

        // The dialog is dismissed only if it is showing, and the reference is cleared after that.
        // The screen must have a dialog set before this runs, or this line throws a
        // NullPointerException.
        if (screen.progressDialog.isShowing()) screen.progressDialog.dismiss();
        screen.progressDialog = null;

        if (null == responses) {
            // Non-fatal: the page is loaded anyway
        }
        else {
            if (!responses.hasError()) {

                // The response value is parsed into a Status, and a null Status skips every field
                // update.
                com.school.model.Status status = com.school.model.Status.fromDataNode(responses.getValue());

                if (null != status) {

                    // The entry table supplies id, kept as extraParam, redirectUrl, kept as
                    // pageUrl, and an optional nested sso table.
                    Hashtable entries = (Hashtable) status.parseTable("entry");

                    if (null != entries) {

                        screen.extraParam = (String) entries.get("id");
                        screen.pageUrl = (String) entries.get("redirectUrl");
                        Hashtable sso = (Hashtable) entries.get("sso");

                        if (null != sso) {
                            screen.httpMethod = (String) sso.get("method");
                            screen.postBody = (String) sso.get("content");
                            screen.contentType = (String) sso.get("content-type");
                        }
                        else {
                            // Without an sso table the method falls back to GET, and postBody and
                            // contentType keep their earlier values.
                            screen.httpMethod = "GET";
                        }

                        // Save the SSO user key
                        PreferenceStore.getInstance().setString(IntentExtras.authName, screen.extraParam);

                        // A malformed baseUrl makes new URL throw. The exception is printed and
                        // the page still loads, only without the cookie.
                        try {

                            URL url = new URL(screen.baseUrl);
                            // The cookie stores the key under dubid, scoped to the host part of
                            // baseUrl.
                            CookieManager.getInstance().setCookie(screen.baseUrl, "dubid=" + screen.extraParam + "; Domain=" + url.getHost());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else {
                // The log includes the request URL so a failed call can be traced to its target.
                Logger.error("Error: " + responses.getMessage() + "\nFrom: " + screen.postData);

            }
        }

        // Load the page now.
        screen.loadPage();
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * The generic AsyncTask entry points only forward to the typed runInBackground and
     * onSsoResponse methods, casting the result between them.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);

    }

    @Override
    protected void onPostExecute(Object result) {
        onSsoResponse((NetworkResponse) result);
    }
}
