/*
 * Sends the install-referrer broadcast through the application, then checks what the receiver
 * stored and reported, and that a later phone verification credits the referral. The referrer
 * string is stored at once, but the server's answer arrives later, so the test waits until it is
 * saved before reading the referral code from it. That code is then the key for asking the
 * AppServer which mobile number was credited.
 */
package com.renvaria.android.covenet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import covenet.server.AppServer;
import lanvivel.commons.commonsplash.SplashActivity;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.verifyPhone;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Install referrer: the store's INSTALL_REFERRER broadcast reaches the app's receiver, which keeps the referrer and
 * reports the install to the replacement server (app/referral), keeping the server's answer for the sign-in; the
 * phone screen, once the number's OTP is verified, credits the referral to that number on the server.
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
    public void referrerIsKeptReportedAndCreditedToTheVerifiedNumber() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=invite&utm_content=7"));
        // Idling the main looper delivers the broadcast to the registered receiver before its
        // effects are checked.
        shadowOf(getMainLooper()).idle();

        assertEquals("utm_source=invite&utm_content=7", PreferenceUtil.get(app, PrefKey.APP_REFERRER_DATA, ""));
        waitFor(() -> !AppDataStore.getAppReferrerDataResponse(app).isEmpty());
        JsonObject logged = JsonParser.parseString(AppDataStore.getAppReferrerDataResponse(app)).getAsJsonObject()
                .getAsJsonObject("data");
        assertEquals("utm_source=invite&utm_content=7", logged.get("referrerData").getAsString());
        final String code = logged.get("referralCode").getAsString();
        assertEquals("1", code);

        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher's first started intent opens the phone screen; "91" and "9877777777" are
        // verified as +919877777777.
        verifyPhone(shadowOf(launcher).getNextStartedActivityForResult().intent, server, "91", "9877777777");
        // Crediting happens only after the OTP check answers, so the test polls the server until
        // the code has a number.
        waitFor(() -> server.referralMobile(code) != null);
        assertEquals("+919877777777", server.referralMobile(code));
    }
}
