/*
 * Stand-in for AnalyticsReceiver of play-services-analytics (16.x and older), which is not a dependency here.
 * The real one wakes the Google Analytics dispatch service, which is not on this machine, so this one does nothing.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
