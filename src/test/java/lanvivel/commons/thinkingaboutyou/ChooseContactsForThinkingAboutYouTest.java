/*
 * Tests the chooser used to pick a special one. Each test sets up its own fake address book
 * through OnboardingSteps, and @After calls addressBook again with no contacts before stopping the
 * server. The first test reaches the chooser from the contacts screen's add button and rebuilds it
 * from the intent that button fired. It then checks filtering, selection and the PENDING request
 * Chitra sees on the server. The second test builds the chooser with no intent and checks the
 * failure path, where the screen stays open.
 */
package lanvivel.commons.thinkingaboutyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.OnboardingSteps;
import covenet.testing.TauTestSupport;
import lanvivel.commons.tauwithnewdesign.TayBuddiesActivity;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.Navigator;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the special one, opened from the contacts screen of a user who has none: the list filters by name and by
 * number, Done needs a selection, the last tapped contact is the one chosen, and the server gets that contact's
 * number as the request's recipient.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseContactsForThinkingAboutYouTest {

    /**
     * A fresh server per test, so the request created in the first test is not seen by the second.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        // Must run before any screen is built, so the chooser's request goes to this server.
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // Called with no contacts after each test, since every test sets its own address book.
        OnboardingSteps.addressBook();
        server.stop();
    }

    @Test
    public void filterSelectOneAndSendItAsTheRequest() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // READ_CONTACTS is granted before any screen is built, so the chooser can load the address
        // book.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        String asha = signedInUser(app, server, "+919876543210", "Asha");
        // Only Chitra is registered on the server. Dev and Ravi exist only in the address book.
        String chitra = server.registerUser("+919876543212", "Chitra");
        // The numbers carry spaces here. The request the server records holds Chitra's number as
        // "+919876543212", without them.
        OnboardingSteps.addressBook("Chitra", "+91 98765 43212", "Dev", "+91 99000 11122", "Ravi", "+91 98765 43211");

        Activity home = Robolectric.setupActivity(Activity.class);
        Navigator.openTayContacts(home, new View(home));
        TayBuddiesActivity buddies = Robolectric.buildActivity(TayBuddiesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Asha has no special one yet, so the add button is reached inside the unconfigured
        // layout.
        buddies.findViewById(R.id.unconfigured_layout).findViewById(R.id.add_loved_one).performClick();
        Intent open = shadowOf(buddies).getNextStartedActivity();
        // The contacts screen names itself in the source_screen extra, and that intent is what
        // builds the chooser.
        assertEquals("TayBuddiesActivity", open.getStringExtra("source_screen"));
        final ChooseContactsForThinkingAboutYou chooser = Robolectric.buildActivity(ChooseContactsForThinkingAboutYou.class,
                open).setup().get();
        final RecyclerView list = (RecyclerView) chooser.findViewById(R.id.notify_contacts_lv);
        SearchView search = (SearchView) chooser.findViewById(R.id.configure_privacy_searchcontacts);
        // All three address-book entries must be in the adapter before filtering, or the counts
        // below would be checked too early.
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
            }
        });

        // "CHI" matches Chitra despite the case difference. "99000" matches only Dev's "+91 99000
        // 11122". An empty query brings back all three. false means the query is not submitted.
        search.setQuery("CHI", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("99000", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());

        chooser.findViewById(R.id.done_button).performClick();
        // With nothing selected, Done only shows this toast.
        assertEquals("Please select one contact", ShadowToast.getTextOfLatestToast());
        waitFor(new Condition() {
            public boolean met() {
                // The row at position 2 may not be laid out yet, so the test waits before tapping
                // it.
                return list.findViewHolderForAdapterPosition(2) != null;
            }
        });
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(new Condition() {
            public boolean met() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // Position 0 is tapped after position 2. The toast names Chitra, so the row at position 0
        // is Chitra's.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooser.findViewById(R.id.done_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return "You have selected Chitra".equals(OnboardingSteps.lastToast());
            }
        });
        // A successful choice closes the chooser and stores Chitra locally as the special one.
        assertTrue(chooser.isFinishing());
        assertEquals("Chitra", AppDataStore.getTauConnection(app).getRecipientName());
        assertTrue(AppDataStore.isThinkingAboutYou(app));
        // The request is read as Chitra, its recipient.
        JsonArray chitras = TauTestSupport.call(server, chitra, "GET", "thinkingAboutYou/connection", null)
                .getAsJsonObject("data").getAsJsonArray("connections");
        JsonObject request = chitras.get(0).getAsJsonObject();
        assertEquals(asha, request.get("senderUserId").getAsString());
        assertEquals("+919876543212", request.get("recipientMobileNumber").getAsString());
        assertEquals("PENDING", request.get("requestStatus").getAsString());
        // The id stored locally must equal the server's integer connectionId, so later calls refer
        // to the same connection.
        assertEquals(AppDataStore.getTauConnection(app).getConnectionId(), request.get("connectionId").getAsInt());
    }

    @Test
    public void aRefusedChoiceIsToldAndTheScreenStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only contacts access is granted. This path sends no location.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        signedInUser(app, server, "+919876543210", "Asha");
        // The only contact is the signed-in user's own number, and choosing it ends in the error
        // toast below.
        OnboardingSteps.addressBook("Asha", "+91 98765 43210");
        // Built without an intent, so no source_screen extra is passed.
        final ChooseContactsForThinkingAboutYou chooser =
                Robolectric.buildActivity(ChooseContactsForThinkingAboutYou.class).setup().get();
        final RecyclerView list = (RecyclerView) chooser.findViewById(R.id.notify_contacts_lv);
        waitFor(new Condition() {
            public boolean met() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooser.findViewById(R.id.done_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return "Could not update the contact, please try again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(chooser.isFinishing());
        // After the failure the chooser stays open and its progress bar is hidden again.
        assertEquals(View.GONE, chooser.findViewById(R.id.notify_contacts_progressbar).getVisibility());
    }
}
