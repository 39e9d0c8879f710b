/*
 * Runnable that starts a RegistrationTask with its stored context, URL and private flag;
 * scheduleRegistration posts it on a main-looper Handler 15 seconds ahead.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.content.Context;

final class ScheduledRegistration implements Runnable {
    final Context context;
    final String url;
    final boolean isPrivate;


    ScheduledRegistration(Context context, String url, boolean isPrivate) {
        this.context = context;
        this.url = url;
        this.isPrivate = isPrivate;
    }


    @Override
    public void run() {
        new RegistrationTask(context, url, isPrivate).execute();
    }
}
