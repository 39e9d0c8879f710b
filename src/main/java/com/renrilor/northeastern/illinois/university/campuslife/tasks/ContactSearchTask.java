/*
 * Fetches advisor records from a directory service and turns each one into a DirectoryEntry keyed
 * by property names. doInBackground delegates to fetchContacts, which sends a request only when a
 * saved password exists and always attaches the shared AuthProvider credentials. Failures are
 * reported through reportProgress("error"). A 401 reply is handled differently: it clears the
 * saved password and auth token and flags an active session as expired, a state shared through
 * PreferenceStore, AuthProvider and AppState.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.model.Advisor;
import com.school.model.AdvisorList;
import com.school.model.AuthProvider;
import com.school.model.DirectoryEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Query the contact information server and retrieve results if they exist.
 *
 */
public class ContactSearchTask extends TaskBase {

    private String url;
    private boolean authenticated;
    private int attempts = 0;

    public ContactSearchTask(String serviceURL, boolean auth) {
        this.url = serviceURL;
        this.authenticated = auth;
    }

    /**
     * Execute the contact query.
     *
     * @return all contacts found, or null
     */
    protected DirectoryEntry[] fetchContacts(Object... args) {
        // Stays null unless a successful reply holds at least one advisor. If every advisor is
        // then skipped, the result is an empty array rather than null.
        DirectoryEntry[] all = null;
        // With no saved password the method returns null without sending any request or reporting
        // an error.
        String pwd = PreferenceStore.getInstance().getValue(IntentExtras.authPassword);
        if (!HttpUtil.isBlank(pwd)) {
            if (!HttpUtil.isBlank(url)) {
                HttpRequest res = new HttpRequest(url.trim());
                res.setCredentials(AuthProvider.getInstance());
                // Waits up to twice the standard connect timeout. A null response counts as a
                // failure and is reported further down.
                NetworkResponse count = NetworkRequestHelper.sendRequest(res,
                        Constants.connectTimeoutMillis * 2L);
                if (null != count) {
                    if (!count.hasError()) {
                        AdvisorList list = AdvisorList.parse(count.getValue());
                        if (list != null && list.getAdvisors().length > 0) {
                            List temp = new ArrayList();
                            Advisor[] advisors = list.getAdvisors();
                            for (int a = 0; a < advisors.length; a++) {
                                Hashtable dirProperties = new Hashtable();
                                String fName = advisors[a].getFirstName();
                                String mName = advisors[a].getMiddleName();
                                String lName = advisors[a].getLastName();
                                // Joins the non-null name parts with single spaces. For example,
                                // first Ann, middle null and last Lee gives "Ann Lee", while a
                                // null last name leaves a trailing space, as in "Ann ".
                                String prefName = ((fName != null) ? fName + " "
                                        : "")
                                        + ((mName != null) ? mName + " " : "")
                                        + ((lName != null) ? lName : "");
                                String id = advisors[a].getId();
                                String desc = advisors[a].getDescription();
                                String email = advisors[a].getEmail();
                                String primary = advisors[a].getPrimary();
                                String phone = advisors[a].getPhone();
                                String primaryId = advisors[a].getUserName();
                                // Advisors without a usable name or user name are dropped, so the
                                // output can be shorter than the parsed advisor list.
                                if (HttpUtil.isBlank(prefName)
                                        || HttpUtil.isBlank(primaryId)) {
                                    continue;
                                }
                                dirProperties.put("preferredName", prefName);

                                // Only the text true, in any letter case, selects the primary
                                // advisor category. Null, blank or any other value falls back to
                                // the plain advisor category.
                                if (!HttpUtil.isBlank(primary)
                                        && primary.equalsIgnoreCase("true")) {
                                    dirProperties.put("category",
                                            AppState.primaryAdvisorCategory);
                                } else {
                                    dirProperties.put("category",
                                            AppState.advisorCategory);
                                }

                                dirProperties.put("userName", primaryId);
                                // Optional fields are added only when non-blank, so code that
                                // reads the entry must allow for missing keys.
                                if (!HttpUtil.isBlank(id)) {
                                    dirProperties.put("id", id);
                                }
                                if (!HttpUtil.isBlank(desc)) {
                                    dirProperties.put("description", desc);
                                }
                                if (!HttpUtil.isBlank(email)) {
                                    dirProperties.put("email", email);
                                }
                                if (!HttpUtil.isBlank(primary)) {
                                    dirProperties.put("isPrimary", primary);
                                }
                                if (!HttpUtil.isBlank(phone)) {
                                    dirProperties.put("phone", phone);
                                }
                                DirectoryEntry directoryEntry = new DirectoryEntry(
                                        dirProperties);
                                temp.add(directoryEntry);
                            }
                            // The empty array argument fixes the element type, and toArray
                            // allocates a DirectoryEntry array of the right size.
                            all = (DirectoryEntry[]) temp.toArray(new DirectoryEntry[]{});
                        }
                    } else {
                        // An unauthorized reply is treated as an expired login rather than a
                        // generic error, and no error progress is reported. Clearing the stored
                        // password makes the next run of this task return early at the password
                        // check.
                        if (count.getStatusCode() == 401) {
                            PreferenceStore.getInstance().putValue(IntentExtras.authPassword,
                                    (String) null);
                            AuthProvider.getInstance().setToken(null);
                            if (AppState.sessionActive) {
                                AppState.sessionExpired = true;
                            }
                        } else {
                            reportProgress("error");
                        }
                    }
                } else {
                    reportProgress("error");
                }
            }
        }

        return all;
    }

    /**
     * Execute on background thread.
     */
    @Override
    protected Object doInBackground(Object[] args) {

        // The array, which may be null or empty, becomes the task's result.
        DirectoryEntry[] result = this.fetchContacts(args);

        return result;
    }
}
