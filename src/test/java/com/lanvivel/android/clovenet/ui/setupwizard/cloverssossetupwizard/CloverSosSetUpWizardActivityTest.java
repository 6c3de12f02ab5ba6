/*
 * Runs the launcher's safety-contacts step against a local AppServer with an address book of two
 * contacts, one of them invited beforehand. The invite is made on the server and the returned list
 * saved into AppDataStore before the launcher is built, so the wizard knows Meera as invited. The
 * test then clicks Submit and the rows, reading each outcome from the last toast and from the
 * server's invitee list. The SIM country is set only late, so the same Submit first fails and then
 * succeeds.
 */
package com.lanvivel.android.clovenet.ui.setupwizard.cloverssossetupwizard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.model.server.MyInviteesModel;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.addressBook;
import static covenet.testing.OnboardingSteps.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9's rules in the launcher's safety-contacts step: a contact invited before is shown selected and can't be
 * dropped, Submit needs a new contact, and a number that can't be made international stops the whole batch.
 */
@RunWith(RobolectricTestRunner.class)
public class CloverSosSetUpWizardActivityTest {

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
     * Returns the row whose name text equals name, or null; only the rows the RecyclerView has
     * laid out are searched.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.contact_name_tv)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void invitedContactStaysAndOnlyNewValidNumbersAreSent() throws Exception {
        String me = signedInUser(app, server, "+919800000001", "Asha");
        // Cleared after signedInUser set it to done, so the launcher opens the safety-contacts
        // wizard instead of skipping it.
        AppDataStore.setSosWizardDone(app, false);
        JsonObject meera = new JsonObject();
        meera.addProperty("name", "Meera");
        meera.addProperty("phoneNumber", "+919811111111");
        JsonArray contacts = new JsonArray();
        contacts.add(meera);
        JsonObject body = new JsonObject();
        body.add("contacts", contacts);
        // The server's data array is turned into MyInviteesModel objects and stored as the app
        // would store its own invitees.
        JsonArray invited = call(server, "POST", "invitePeople/" + me, body).getAsJsonArray("data");
        AppDataStore.saveInvitees(app, new Gson().<ArrayList<MyInviteesModel>>fromJson(invited,
                new TypeToken<ArrayList<MyInviteesModel>>() { }.getType()));
        // Numbers are given without a country code, as an address book holds them.
        addressBook("Meera", "9811111111", "Zoya", "9833333333");

        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Activity wizard = Robolectric.buildActivity(CloverSosSetUpWizardActivity.class,
                shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        final RecyclerView list = (RecyclerView) wizard.findViewById(R.id.guardian_angel_invite_lv_contacts);
        waitFor(new Condition() {
            public boolean met() {
                // Two children means both address-book contacts are bound as rows.
                return list.getAdapter() != null && list.getChildCount() == 2;
            }
        });
        View submit = wizard.findViewById(R.id.guardian_angel_invite_submit_button);
        // Nothing new is selected yet, and Meera's preselection doesn't count, so Submit is
        // refused.
        submit.performClick();
        assertEquals("Please select at least one contact.", lastToast());
        // Clicking the invited contact leaves it selected; the toast gives the reason.
        row(list, "Meera").performClick();
        assertEquals("This contact is already one of your Safety Contacts.", lastToast());

        row(list, "Zoya").performClick();
        submit.performClick();
        // With no SIM country the number can't be made international, so the whole batch stops:
        // the server still holds only Meera's invite and the wizard stays open.
        assertEquals("The phone number 9833333333 is not valid.", lastToast());
        assertEquals(1, call(server, "GET", me + "/userinvitee", null).getAsJsonArray("data").size());
        assertFalse(wizard.isFinishing());

        // With the SIM country set to India the same selection submits, and 9833333333 is sent as
        // +919833333333.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        submit.performClick();
        waitFor(new Condition() {
            public boolean met() {
                return wizard.isFinishing();
            }
        });
        // The new invitee comes after Meera, at index 1.
        JsonArray now = call(server, "GET", me + "/userinvitee", null).getAsJsonArray("data");
        assertEquals(2, now.size());
        assertEquals("+919833333333", now.get(1).getAsJsonObject().get("mobileNumber").getAsString());
    }
}
