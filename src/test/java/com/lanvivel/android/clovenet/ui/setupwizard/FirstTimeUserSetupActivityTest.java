/*
 * Drives the first-time setup wizard against a local AppServer started and stopped around each
 * test. A guardian's setup reads which users share the responsibility from the server and shows
 * one icon per other guardian. Accepting leads to the help-network dialog, and from there to the
 * invite list built from the device address book. Submitting sends the invitations to the server
 * and finishes with RESULT_OK. Users with another role get the dialog as soon as the wizard opens.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import unnamed.CloveApiClient;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.UserRoleManager;

import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.addressBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: a guardian's first-time setup shows the people who share the duty; accepting leads to the help-network
 * dialog and from it to inviting angels, whose invitations reach the server and end the setup. Any other role gets
 * the dialog at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeUserSetupActivityTest {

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

    /**
     * Checks that the latest dialog is the help-network one, with its title and Invite Angels
     * button, and returns it for clicking or checks.
     */
    private static Dialog helpNetworkDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Help Network", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals("Invite Angels", ((Button) dialog.findViewById(R.id.btDialogOk)).getText().toString());
        return dialog;
    }

    @Test
    public void guardianSeesTheOtherGuardiansThenInvitesAngels() throws Exception {
        // The signed-in user and one other are nominees of a third user. The wizard should
        // therefore show exactly one other guardian: icon 2 visible and icon 3 gone.
        String me = signedInUser(app, server, "+919800000002", "Ravi");
        String asha = server.registerUser("+919800000001", "Asha");
        server.registerUser("+919800000003", "Chitra");
        JsonArray contacts = new JsonArray();
        for (String phone : new String[]{"+919800000002", "+919800000003"}) {
            JsonObject contact = new JsonObject();
            contact.addProperty("phoneNumber", phone);
            contacts.add(contact);
        }
        JsonObject body = new JsonObject();
        body.add("contacts", contacts);
        // The nominee list is posted under the third user's id, making them the person whose duty
        // is shared.
        call(server, "POST", asha + "/usernominees", body);
        UserRoleManager.setUserRole(app, "Guardian");
        // The responsibility id points the wizard at the user whose nominees it lists.
        PreferenceUtil.put(app, PrefKey.USER_RESPONSBILITY_ID, asha);
        // One address book contact, which is the one later invited.
        addressBook("Meera", "+919811111111");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");

        final Activity setup = Robolectric.buildActivity(FirstTimeUserSetupActivity.class).setup().get();
        assertEquals("Welcome, Ravi",
                ((TextView) setup.findViewById(R.id.userSetupWizard_title_tv)).getText().toString());
        waitFor(new Condition() {
            public boolean met() {
                return setup.findViewById(R.id.userSetupWizard_icon_iv2).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, setup.findViewById(R.id.userSetupWizard_icon_iv3).getVisibility());
        setup.findViewById(R.id.userSetupWizard_accept_button).performClick();
        helpNetworkDialog().findViewById(R.id.btDialogOk).performClick();

        // The invite list is filled after the dialog, so the test waits until it shows exactly the
        // one contact.
        waitFor(new Condition() {
            public boolean met() {
                RecyclerView list = (RecyclerView) setup.findViewById(R.id.guardian_angel_invite_lv_contacts);
                return list != null && list.getAdapter() != null && list.getChildCount() == 1;
            }
        });
        ((RecyclerView) setup.findViewById(R.id.guardian_angel_invite_lv_contacts)).getChildAt(0).performClick();
        setup.findViewById(R.id.guardian_angel_invite_submit_button).performClick();
        // Submitting sends the invitations off the main thread; the wizard finishes once they are
        // done.
        waitFor(new Condition() {
            public boolean met() {
                return setup.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        JsonArray invitees = call(server, "GET", me + "/userinvitee", null).getAsJsonArray("data");
        // The invited contact's number is what the server now lists as the user's invitee.
        assertEquals("+919811111111", invitees.get(0).getAsJsonObject().get("mobileNumber").getAsString());

        UserRoleManager.setUserRole(app, "Angel");
        Robolectric.buildActivity(FirstTimeUserSetupActivity.class).setup();
        assertTrue(helpNetworkDialog().isShowing());
    }

    @Test
    public void turningTheScreenKeepsTheInviteStep() throws Exception {
        signedInUser(app, server, "+919800000002", "Ravi");
        UserRoleManager.setUserRole(app, "Angel");
        ActivityController<FirstTimeUserSetupActivity> setup = Robolectric.buildActivity(FirstTimeUserSetupActivity.class).setup();
        helpNetworkDialog().findViewById(R.id.btDialogOk).performClick();
        int shown = ShadowDialog.getShownDialogs().size();
        // After recreation the count of shown dialogs must not grow; a re-shown help-network
        // dialog would add one.
        setup.recreate();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aGuardianSharingTheDutyWithSixSeesFiveOfThem() throws Exception {
        signedInUser(app, server, "+919800000002", "Ravi");
        String asha = server.registerUser("+919800000001", "Asha");
        JsonArray contacts = new JsonArray();
        // Numbers ending 2 to 7 make six nominees; 2 is the signed-in user, already registered, so
        // only the other five are registered here.
        for (int i = 2; i <= 7; i++) {
            if (i > 2) server.registerUser("+91980000000" + i, "Guardian " + i);
            JsonObject contact = new JsonObject();
            contact.addProperty("phoneNumber", "+91980000000" + i);
            contacts.add(contact);
        }
        JsonObject body = new JsonObject();
        body.add("contacts", contacts);
        call(server, "POST", asha + "/usernominees", body);
        UserRoleManager.setUserRole(app, "Guardian");
        PreferenceUtil.put(app, PrefKey.USER_RESPONSBILITY_ID, asha);

        final Activity setup = Robolectric.buildActivity(FirstTimeUserSetupActivity.class).setup().get();
        // Five other guardians should fill icons up to icon 5.
        waitFor(new Condition() {
            public boolean met() {
                return setup.findViewById(R.id.userSetupWizard_icon_iv5).getVisibility() == View.VISIBLE;
            }
        });
    }
}
