/*
 * Task that gets a login URL through its parent SsoUrlTask and then opens the authentication web
 * screen for a result. The URL comes back as the task result and passes from onPostExecute to
 * launchAuthentication.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;

class AuthenticationLauncher extends SsoUrlTask {

    final VideosNewsChildFragment hostFragment;

    public AuthenticationLauncher(VideosNewsChildFragment fragment,Context context) {
        super(fragment);
        hostFragment=fragment;
    }

    protected void launchAuthentication(String url) {

        // A blank URL starts nothing, so no screen opens and no result comes back.
        if (! HttpUtil.isBlank(url)) {
            Intent i = new Intent(hostFragment.getActivity(), AuthenticationWebScreen.class);

            i.putExtra(IntentExtras.webUrl, url);
            // The fragment's defaultWindowDays value is passed as the request code, so the
            // activity receives the result under that code.
            hostFragment.getActivity().startActivityForResult(i, hostFragment.defaultWindowDays);
        }

    }

    
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        launchAuthentication((String) result);
    }
}
