/*
 * Reports whether the device has a connected active network, asking the system connectivity
 * service through the application context that AppContext holds.
 */
package com.net.http.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.net.http.app.AppContext;

/**
 * Whether the device has a network connection now.
 */
public class ConnectionState {

    public static boolean isConnected() {
        Context context = AppContext.context;
        // Before the application sets AppContext, this gives false.
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
