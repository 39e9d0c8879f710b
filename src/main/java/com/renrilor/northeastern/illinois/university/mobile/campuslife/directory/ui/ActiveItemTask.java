/*
 * Term-list task that, once the terms arrive, picks the term whose begin date is before now and
 * whose end date is at or after now. It stores that term as the app's active term and then starts
 * a follow-up task on the home screen, keyed by the same URL. When no term covers the current
 * time, the first term is chosen instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermListTask;
import com.school.model.Term;

public class ActiveItemTask extends TermListTask {

    final HomeScreen screen;
    String key;

    public ActiveItemTask(HomeScreen screen, String url, boolean isConfig) {
        super(url, isConfig);
        // The URL is kept as the key that is handed to the follow-up task.
        this.key = url;
        this.screen = screen;
    }

    protected void selectActiveItem(Term[] terms) {

        if (terms != null && terms.length > 0) {

            // find the currently active term

            int i = 0;
            for (i = 0; i < terms.length; i++) {

                Term currTerm = terms[i];

                long currStart = currTerm.getTermBeginDate();
                long currEnd = currTerm.getTermEndDate();
                // The clock is read on every pass, so each term is compared against the time at
                // which it is checked.
                long now = System.currentTimeMillis();

                // The start is exclusive and the end inclusive: a term starting exactly now is
                // skipped, and one ending exactly now is taken.
                if (currStart < now && currEnd >= now) {
                    break;
                }
            }

            // do we have one?

            if (i >= terms.length) {

                // nope - pick the first

                i = 0;
            }

            // selected item is now active

            AppState.activeTerm = terms[i];
        }

        // Runs even when terms is null or empty; in that case the active term is left unchanged.
        new ResultIgnoringTask(screen, key).execute();
    }

    @Override
    protected void onPostExecute(Object o) {
        selectActiveItem((Term[]) o);
    }

}
