/*
 * Loads the admissions team feed off the UI thread and binds it into the screen's grid.
 * onPreExecute shows the screen's progress, and doInBackground goes through fetchEvents. That
 * returns the entries already held in AppState.admissionsTeamEntries, or calls fetchTeam to
 * request them. onPostExecute hands the array to showTeam. Because the cache is process-wide, once
 * a non-null array is stored every later task reuses it without a network call; a null result is
 * not stored, so the next run requests again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.util.Objects;

class AdmissionsTeamLoadTask extends EventListTask {

    /**
     * Screen whose progress indicator, grid, team container and adapter are updated in showTeam.
     */
    private TabletAdmissionsScreen screen;
    private ViewHolder holder;
    /**
     * Passed unchanged to AdmissionsAdapter when the grid is rebuilt.
     */
    private int teamIndex;
    /**
     * Kept apart from the value given to super so fetchTeam can choose the request mode.
     */
    private boolean paged2;
    private boolean signed;

    public AdmissionsTeamLoadTask(TabletAdmissionsScreen screen, ViewHolder aHolder, int index, boolean paged, boolean isSigned) {
        // holder.label is passed up as the feed source, and fetchTeam also passes it to
        // HttpRequest.
        super(aHolder.label, paged, isSigned, "descending", TabletAdmissionsScreen.expiryDays);
        this.screen = screen;
        this.holder = aHolder;
        this.teamIndex = index;
        this.signed = isSigned;
        this.paged2 = paged;
    }

    protected void showTeam(FeedEntry[] elements) {
        // Progress is hidden first, whether or not any entries arrived.
        screen.showProgress(false);

        LinearLayout teamLayout = (LinearLayout)holder.rowView.findViewById(R.id.admissions_team_container_id);

        if(elements != null && elements.length > 0) {
            teamLayout.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);

            // Rows assume two entries per row plus one. 5 entries give 5/2+1 = 3 rows, so the
            // height is 140dp in pixels plus 450; an even 4 entries also give 3 rows.
            int rows = (elements.length / 2) + 1;
            int totalHeight = DeviceUtils.dpToPx(140.0F, screen) + (rows * 150);

            screen.grid.setLayoutParams((new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight)));
            screen.teamContainer.setVisibility(View.VISIBLE);

            // A new adapter replaces any earlier one on each non-empty load.
            screen.adapter = new AdmissionsAdapter(Objects.requireNonNull(screen), screen, elements, teamIndex);
            screen.grid.setAdapter(screen.adapter);
            screen.adapter.notifyDataSetChanged();
        }
        else {
            // On null or empty input only the team container is hidden; the team layout and the
            // check view keep their earlier visibility.
            screen.teamContainer.setVisibility(View.GONE);
        }
    }

    protected FeedEntry[] fetchTeam(Object... params) {

        // Stays null on timeout, on an error response, or when the value cannot be parsed as
        // Entries.
        FeedEntry[] def = null;

        HttpRequest req = new HttpRequest(holder.label);

        if(signed) {
            req.setCredentials(AuthProvider.create());
        }

        // Paged requests let isCached pick from the request's qualified name; unpaged ones
        // always use mode 0.
        req.setMode((paged2 ? isCached(req.getQualifiedName()) : 0));

        // Waits up to three times the loader's standard timeout, and a null response is treated as
        // that timeout.
        NetworkResponse transaction = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT * 3L);

        if(null == transaction) {
            Logger.error("Timed out waiting for a response from the network.\nFrom: " + holder.label);

            setStatus("error");
        }
        else {
            // A transaction reporting hasError() is taken as an error: its message is logged, the
            // status set to "error", and null returned.
            if(!transaction.hasError()) {
                // If Entries.from gives null, the result is null but no error status is set.
                Entries response = Entries.from(transaction.getValue());
                if(null == response)
                    def = null;
                else
                    def = response.getEntries();
            }
            else {
                Logger.error("Error: " + transaction.getMessage() + "\nFrom: " + holder.label);

                setStatus("error");
            }
        }

        return def;
    }

    @Override
    protected FeedEntry[] fetchEvents(Object... params) {
        if(AppState.admissionsTeamEntries == null)
            AppState.admissionsTeamEntries = fetchTeam(params);

        return AppState.admissionsTeamEntries;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchEvents(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showTeam((FeedEntry[])result);
    }

    @Override
    protected void onPreExecute() {
        screen.showProgress(true);
    }
}
