/*
 * Drives the launcher through phone verification and the profile step, then builds the walkthrough
 * from the intent the launcher started and plays both branches against a local AppServer. Each
 * test gets a fresh server on a free port, and CloveApiClient is pointed at it before any screen
 * is built, so every request the screens make lands there. Results are handed back by hand: each
 * started-for-result intent is taken from the shadow and answered with receiveResult in the order
 * the screens start them. The launcher's next intent then shows where the flow goes.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.commonsplash.SplashActivity;
import unnamed.CloveApiClient;
import unnamed.GuardianInviteFragment2;
import unnamed.GuardianWalkthroughFragment;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.page;
import static covenet.testing.OnboardingSteps.runFor;
import static covenet.testing.OnboardingSteps.verifyPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: after the profile, the launcher shows who invited the user. A user asked to be a guardian whose number is
 * on the DND list is told why a call comes, the app calls the whitelisting number, and the network's answer is
 * checked: still on the list offers a retry, whitelisted lets the user go on. A user nobody invited goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpWalkThroughActivityNewTest {

    /**
     * The number the first test nominates and sets a DND status for; verifyPhone is given it split
     * as "91" and "9876543210".
     */
    private static final String ME = "+919876543210";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    /**
     * Kept by walkthroughFromTheLauncher so a test can later hand the walkthrough's result back to
     * this same launcher.
     */
    private SplashActivity launcher;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // Port 0 lets the server pick a free port, so baseUrl() must be read only after start.
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Phone and OTP verified from the launcher, the profile done; returns the step the launcher opens next. */
    private Intent walkthroughFromTheLauncher() throws Exception {
        launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowLauncher = shadowOf(launcher);
        // The launcher's first started-for-result intent opens the phone screen; it is kept
        // because receiveResult needs the same intent as its request key.
        Intent step = shadowLauncher.getNextStartedActivityForResult().intent;
        final Activity phone = verifyPhone(step, server, "91", "9876543210");
        // Verification ends asynchronously after the OTP submit, so the looper runs until the
        // phone screen finishes before its result intent is read.
        waitFor(new Condition() {
            public boolean met() {
                return phone.isFinishing();
            }
        });
        shadowLauncher.receiveResult(step, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        // The profile step is answered RESULT_OK with no data, without building its screen.
        shadowLauncher.receiveResult(shadowLauncher.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return shadowLauncher.getNextStartedActivityForResult().intent;
    }

    /**
     * Polls until the latest dialog is showing and holds the view with textId, letting 500 ms of
     * main-looper time pass on each poll so delayed steps and started services run. The id tells
     * the retry dialog (try_profile) from the success dialog (set_up_profile).
     */
    private static Dialog dndResult(final int textId) throws InterruptedException {
        waitFor(new Condition() {
            public boolean met() {
                runFor(500);
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(textId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void guardianOnTheDndListIsCalledUntilTheNetworkWhitelistsTheNumber() throws Exception {
        // Asha nominating ME makes the walkthrough find who invited this user, and the DND status
        // makes the network report the number as still listed.
        String asha = server.registerUser("+919800000001", "Asha");
        JsonObject contact = new JsonObject();
        contact.addProperty("name", "Ravi");
        contact.addProperty("phoneNumber", ME);
        JsonArray contacts = new JsonArray();
        contacts.add(contact);
        JsonObject body = new JsonObject();
        body.add("contacts", contacts);
        call(server, "POST", asha + "/usernominees", body);
        server.setDndStatus(ME, "DND");
        // Granted up front so the walkthrough can start ACTION_CALL without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        Intent step = walkthroughFromTheLauncher();
        final FragmentActivity walkthrough = (FragmentActivity) Robolectric.buildActivity(
                HelpWalkThroughActivityNew.class, step).setup().get();
        // The invite page appears only after the server's answer is handled, so the test waits for
        // its view before clicking through the two pages.
        waitFor(new Condition() {
            public boolean met() {
                return page(walkthrough, GuardianInviteFragment2.class) != null;
            }
        });
        page(walkthrough, GuardianInviteFragment2.class).getView().findViewById(R.id.next_btn).performClick();
        page(walkthrough, GuardianWalkthroughFragment.class).getView().findViewById(R.id.next_btn).performClick();

        ShadowActivity shadow = shadowOf(walkthrough);
        Intent rationaleIntent = shadow.getNextStartedActivityForResult().intent;
        // Resolving through the package manager checks that the intent reaches PreDndCallActivity
        // even if it names the screen by action rather than by component.
        ResolveInfo rationaleScreen = app.getPackageManager().resolveActivity(rationaleIntent, 0);
        assertEquals(PreDndCallActivity.class.getName(), rationaleScreen.activityInfo.name);
        Activity rationale = Robolectric.buildActivity(PreDndCallActivity.class, new Intent(rationaleIntent)).setup()
                .get();
        String message = ((TextView) rationale.findViewById(R.id.pre_dnd_call_screen_msg_tv)).getText().toString();
        // The message must name the inviter and end with "Guardian."; the text itself is the
        // failure message.
        assertTrue(message, message.contains("Asha") && message.endsWith("Guardian."));
        rationale.findViewById(R.id.pre_dnd_call_confirm_btn).performClick();
        // The result code that the confirm click set on the rationale screen goes back to the
        // walkthrough, which then starts the call.
        shadow.receiveResult(rationaleIntent, shadowOf(rationale).getResultCode(), null);

        Intent call = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+915550100100"), call.getData());
        // The status is still DND when the call returns, so the retry dialog must show; its
        // try_profile button starts a second call.
        shadow.receiveResult(call, Activity.RESULT_CANCELED, null);
        dndResult(R.id.try_profile).findViewById(R.id.try_profile).performClick();

        call = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Switched before the second call returns, so the check made after it sees WHITELIST and
        // shows the success dialog.
        server.setDndStatus(ME, "WHITELIST");
        shadow.receiveResult(call, Activity.RESULT_CANCELED, null);
        Dialog success = dndResult(R.id.set_up_profile);
        assertTrue(success.findViewById(R.id.try_profile) == null);
        success.findViewById(R.id.set_up_profile).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default is true, so this passes only if the walkthrough stored false.
        assertFalse(PreferenceUtil.get(app, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, true));

        // The walkthrough's result goes back to the launcher on the original step intent; the
        // launcher must then open the DND page.
        shadowOf(launcher).receiveResult(step, shadow.getResultCode(), null);
        assertEquals("lanvivel.commons.dnd.DndActivity",
                shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void userNobodyInvitedGoesStraightOnToTheDndPage() throws Exception {
        // No nominee is registered, so the walkthrough has no inviter to show and finishes by
        // itself.
        Intent step = walkthroughFromTheLauncher();
        final Activity walkthrough = Robolectric.buildActivity(HelpWalkThroughActivityNew.class, step).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return walkthrough.isFinishing();
            }
        });
        // The launcher gets whatever result code the walkthrough set, must stay open, and must
        // open the DND page next.
        shadowOf(launcher).receiveResult(step, shadowOf(walkthrough).getResultCode(), null);
        assertFalse(launcher.isFinishing());
        assertEquals("lanvivel.commons.dnd.DndActivity",
                shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
