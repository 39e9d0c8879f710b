/*
 * A broadcast receiver that accepts any intent and does nothing with it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoOpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
