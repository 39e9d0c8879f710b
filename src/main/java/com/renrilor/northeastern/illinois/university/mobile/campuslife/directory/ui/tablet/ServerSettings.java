/*
 * Holds a user name, an auto-login flag and two values decrypted from stored preferences. The
 * constructor decrypts IntentExtras.authName into serverUrl and IntentExtras.authPassword into
 * serverKey, but only when the preference stored under IntentExtras.authPassword is non-blank.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

public class ServerSettings {
    private String username;
    private String serverUrl;
    private String serverKey;
    private boolean autoLogin = false;

    private Context context;

    public ServerSettings(Context context, String aUserName, boolean aAutologin) {
        this.context = context;
        username = aUserName;
        autoLogin = aAutologin;

        try
        {
            if(!HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword))) {
                serverUrl = LoginTask.decryptCredential(IntentExtras.authName);
                serverKey = LoginTask.decryptCredential(IntentExtras.authPassword);
            }
        }
        catch(Exception e) {
            // Any exception from the store or from decryption is printed and leaves serverUrl and
            // serverKey null, so construction itself does not throw.
            e.printStackTrace();
        }
    }
}
