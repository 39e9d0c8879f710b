/*
 * A config callback that allows showing unless a live, non-finishing activity exists and the host
 * wants a prompt; in that case the user's answer decides.
 */
package com.sdk.reporting.core;

import android.app.Activity;

import lib.sdk.core.services.common.config.ConfigCallback;
import lib.sdk.core.services.common.config.ConfigData;

class ActivityFinishCheck implements ConfigCallback {

    final ActivityHost host;

    ActivityFinishCheck(ActivityHost av) {
        host = av;
    }

    public Boolean shouldShow(ConfigData tx) {
        Activity act = host.getPlatform().getCurrentActivity();
        return act != null && !act.isFinishing() && host.shouldPromptUser() ? host.askUser(act, tx.prompt) : true;
    }

    @Override
    public Object apply(ConfigData tx) {
        return shouldShow(tx);
    }
}
