/*
 * Task that, when run, asks its owning fragment for the authorization URL and returns it as the
 * task result. AuthenticationLauncher takes that result and opens the login screen with it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class SsoUrlTask extends TaskBase {
  final VideosNewsChildFragment fragment;


    public SsoUrlTask(VideosNewsChildFragment owner){
        super();
        fragment=owner;

    }

    protected String resolveUrl(Object... params) {
        return fragment.getTwitterAuthUrl();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return resolveUrl(objects);

    }
}
