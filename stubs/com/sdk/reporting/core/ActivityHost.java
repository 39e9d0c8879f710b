// Stand-in for the crash-reporting SDK's host: where the SDK finds the current activity and asks the
// user before sending a report. This stand-in never asks.
package com.sdk.reporting.core;

import android.app.Activity;

class ActivityHost {

    interface Platform {
        Activity getCurrentActivity();
    }

    Platform getPlatform() {
        return new Platform() {
            public Activity getCurrentActivity() {
                return null;
            }
        };
    }

    boolean shouldPromptUser() {
        return false;
    }

    Boolean askUser(Activity activity, String prompt) {
        return Boolean.FALSE;
    }
}
