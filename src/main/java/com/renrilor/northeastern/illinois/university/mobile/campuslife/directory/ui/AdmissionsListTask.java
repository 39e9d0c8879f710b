package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

/**
 * Loads admission entries once per process into AppState and shows them in the holder's list.
 */
class AdmissionsListTask extends EventListTask {
    private AdmissionsScreen cachedAdmissions = null;
    private ClassRowHolder adapterHolder = null;
    private int placeholderId;
    private boolean useOffset = false;
    private boolean authenticated = false;

    public AdmissionsListTask(AdmissionsScreen cachedAdmissions, ClassRowHolder adapterHolder,
            int placeholderId, boolean useOffset, boolean authenticated) {
        super(adapterHolder.courseText, useOffset, authenticated, "descending",
                AdmissionsScreen.cacheExpiryDays);
        this.cachedAdmissions = cachedAdmissions;
        this.adapterHolder = adapterHolder;
        this.placeholderId = placeholderId;
        this.useOffset = useOffset;
        this.authenticated = authenticated;
    }

    /**
     * Progress is hidden even on failure. Null or empty results leave the list and radio view
     * unchanged.
     */
    protected void showAdmissions(FeedEntry[] result) {
        this.cachedAdmissions.showProgress(false);
        if (result != null && result.length > 0) {
            this.adapterHolder.radioView.setVisibility(View.VISIBLE);
            ((ListView) this.adapterHolder.itemView.findViewById(android.R.id.list))
                    .setAdapter(new AdmissionsAdapter(this.cachedAdmissions, result,
                            this.placeholderId));
        }
    }

    protected FeedEntry[] fetchAdmissions(Object... navProperties) {
        FeedEntry[] result = null;
        HttpRequest request = new HttpRequest(this.adapterHolder.courseText);
        if (this.authenticated) {
            request.setCredentials(AuthProvider.getCurrent());
        }
        request.setMode(
                this.useOffset ? isCached(request.getQualifiedName()) : 0);
        // Waits up to three times Constants.TIMEOUT. A null reply means no response arrived in
        // time.
        NetworkResponse results = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 3L);
        if (results != null) {
            // A reply that has a count counts as a failure: its key is logged and the status
            // becomes "error".
            if (!results.hasError()) {
                Entries entries = Entries.parse(results.getValue());
                // A body that does not parse yields null without setting an error status.
                if (entries != null) {
                    result = entries.getEntries();
                }
            } else {
                Logger.error("Error: " + results.getMessage() + "\nFrom: "
                        + this.adapterHolder.courseText);
                setStatus("error");
            }
        } else {
            Logger.error(
                    "Timed out waiting for a response from the network.\nFrom: "
                            + this.adapterHolder.courseText);
            setStatus("error");
        }
        return result;
    }

    @Override
    protected FeedEntry[] fetchEvents(Object... navProperties) {
        // The result is cached process-wide. A failed fetch leaves it null, so the next run tries
        // again.
        if (AppState.admissionEntries == null) {
            AppState.admissionEntries = fetchAdmissions(navProperties);
        }
        return AppState.admissionEntries;
    }

    @Override
    protected Object doInBackground(Object[] properties) {
        return fetchEvents(properties);
    }

    @Override
    protected void onPostExecute(Object result) {
        showAdmissions((FeedEntry[]) result);
    }

    @Override
    protected void onPreExecute() {
        // Progress is shown before the background fetch starts and is hidden in showAdmissions.
        this.cachedAdmissions.showProgress(true);
    }
}
