/*
 * Runnable that starts a RegistrationTask with its stored context, URL and private flag;
 * retryRegistration posts it on a Handler with a 15-second delay.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.content.Context;

final class DelayedRegistration implements Runnable {
    final Context context;
    final String url;
    final boolean isPrivate;


    DelayedRegistration(Context context, String url, boolean isPrivate) {
        this.context = context;
        this.url = url;
        this.isPrivate = isPrivate;
    }


    @Override
    public void run() {
        new RegistrationTask(context, url, isPrivate).execute();
    }
}
