package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.InstitutionDetailsTask;
import com.school.model.Institution;

/**
 * Runs the institution details load and discards the loaded institution.
 */
public class ResultIgnoringTask extends InstitutionDetailsTask {
    final HomeScreen screen;

    public ResultIgnoringTask(HomeScreen screen, String enrollmentUrl) {
        super(enrollmentUrl);
        this.screen = screen;
    }

    /**
     * Left empty, so any effect comes from the base task alone.
     */
    protected void onInstitutionLoaded(Institution result) {
    }

    @Override
    protected void onPostExecute(Object result) {
        onInstitutionLoaded((Institution) result);
    }
}
