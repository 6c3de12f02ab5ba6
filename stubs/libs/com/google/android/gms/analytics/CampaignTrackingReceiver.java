/*
 * Stand-in for CampaignTrackingReceiver of play-services-analytics (16.x and older), which is not a dependency here.
 * The real one hands the install referrer to the Google Analytics host service, which is not on this machine, so
 * this one only logs it.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GAv4", "Campaign referrer (no analytics host): " + intent.getStringExtra("referrer"));
    }
}
