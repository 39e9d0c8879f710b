package com.net.http.app;

import android.content.Context;

/**
 * Holds the application context for classes that have no context of their own. The Application
 * sets it once at start by constructing this class.
 */
public class AppContext {
    public static Context context;

    public AppContext(Context context) {
        AppContext.context = context;
    }

    /**
     * True once the application has started and set the context.
     */
    public static boolean isReady() {
        return context != null;
    }
}
