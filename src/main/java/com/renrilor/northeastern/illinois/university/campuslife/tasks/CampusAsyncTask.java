package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.os.AsyncTask;

/**
 * A base asynchronous task to perform in background.
 *
 */
public abstract class CampusAsyncTask
        extends AsyncTask {
}
