/*
 * Sends the payload from buildRegistrationRequest to the given URL through PushRegistrationTask.
 * It sets PushRegistration.registering true before the request and false when the NetworkResponse
 * arrives.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.content.Context;

import com.school.model.NetworkResponse;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.PushRegistrationTask;

public class RegistrationTask extends PushRegistrationTask {


    public RegistrationTask(Context context, String url, boolean isPrivate) {
        // The request is built at construction time and is null if building it threw.
        super(context, url, PushRegistration.buildRegistrationRequest(context), isPrivate);
    }

    protected void onRegistrationFinished(NetworkResponse taskResult) {
        PushRegistration.registering = false;
    }

    @Override
    protected void onPostExecute(Object taskResult) {
        onRegistrationFinished((NetworkResponse) taskResult);
    }

    @Override
    protected void onPreExecute() {
        PushRegistration.registering = true;
    }
}
