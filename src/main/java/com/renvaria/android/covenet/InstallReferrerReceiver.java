/*
 * Receives the install referrer broadcast and stores and sends a non-empty referrer string. It
 * then hands the same intent to the Google Analytics campaign and analytics receivers, so they
 * still process the broadcast.
 */
package com.renvaria.android.covenet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.AnalyticsReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import unnamed.AppDataStore;
import unnamed.AppLogger;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private void onPostReferrer() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrerString = intent.getExtras().getString("referrer");
        AppLogger.debug("Dana", "referrer " + referrerString);

        // A null or empty referrer skips saving and sending, but the analytics delegation below
        // still runs.
        if ((referrerString != null) && (false == referrerString.isEmpty())) {
            AppLogger.debug("Dana", "referrer " + referrerString);
            AppDataStore.saveAppReferrerData(context, referrerString);
            AppDataStore.sendAppReferral(context, referrerString);

        }

        AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();

        // These receivers are created here and called directly, so each gets the same context and
        // intent.
        campaignTrackingReceiver.onReceive(context, intent);
        analyticsReceiver.onReceive(context, intent);

        onPostReferrer();
    }
}
