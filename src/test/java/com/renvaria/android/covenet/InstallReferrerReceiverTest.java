package com.renvaria.android.covenet;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import covenet.server.AppServer;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static covenet.testing.AppTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Install referrer: the store's INSTALL_REFERRER broadcast reaches the app's receiver, which keeps the referrer and
 * reports the install to the replacement server (app/referral), keeping the server's answer for the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void referrerIsKeptAndReportedToTheServer() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=invite&utm_content=7"));
        shadowOf(getMainLooper()).idle();

        assertEquals("utm_source=invite&utm_content=7", PreferenceUtil.get(app, PrefKey.APP_REFERRER_DATA, ""));
        waitFor(() -> !AppDataStore.getAppReferrerDataResponse(app).isEmpty());
        JsonObject logged = JsonParser.parseString(AppDataStore.getAppReferrerDataResponse(app)).getAsJsonObject()
                .getAsJsonObject("data");
        assertEquals("utm_source=invite&utm_content=7", logged.get("referrerData").getAsString());
        assertEquals("1", logged.get("referralCode").getAsString());
    }
}
