/*
 * Drives the invite flow end to end against a local server. Each test signs a user in and walks
 * from a bare home activity, through the manage-buddies screen, to the invites screen by replaying
 * the intent each screen starts. It then picks contact rows by their shown name and presses
 * submit. Results are read back from the server: the pushes it records for the invitee and the
 * buddy requests it lists for the inviter. Meanwhile FitnessTestHost.waitFor keeps the main looper
 * and started services running. Every test shares setUp's address book and SIM country, and
 * tearDown stops the server each test started.
 */
package lanvivel.commons.fitnesscommons;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;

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

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.OnboardingSteps;
import unnamed.CloveApiClient;
import unnamed.Navigator;
import unnamed.WhatsAppInviteFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting fitness buddies from the phone's contacts, opened from the manage-buddies screen: the picked contact's
 * number goes to the server in E.164 as a buddy request, and the screen moves on to the WhatsApp invite.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessInvitesTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also empties the app's fitness database and points the API client at this
        // server, so nothing left by an earlier test is seen.
        server = FitnessTestHost.startServer();
        // the phone's contacts: names and numbers as people save them, without the country code
        OnboardingSteps.addressBook("Bala Iyer", "98000 00002", "Kiran Shah", "98000 00009");
        Context app = RuntimeEnvironment.getApplication();
        // Without the contacts permission the invites screen has no address book to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The SIM country gives the saved local numbers their country: with "in", the saved "98000
        // 00002" is expected at the server as "+919800000002".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void invitesAPickedContact() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Asha is the user signed in on this app. Bala exists only on the server, so a request to
        // his number has a user to push to.
        String asha = AppTestSupport.signedInUser(app, server, "+919800000001", "Asha Rao");
        final String bala = server.registerUser("+919800000002", "Bala Iyer");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openManageFitnessBuddies(home, new View(home));
        // The manage screen is built from the intent the navigator recorded on home, so it gets
        // what the app would pass it.
        Activity manage = Robolectric.buildActivity(FitnessManageBuddiesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.addContacts).performClick();
        // The addContacts click only records a started intent; building the invites activity from
        // that intent is what opens the screen.
        Intent opened = shadowOf(manage).getNextStartedActivity();
        final Activity invites = Robolectric.buildActivity(FitnessNewCloversInvitesActivity.class, opened).setup().get();

        // A one-element array is used because the anonymous Condition can only capture final
        // locals yet must hand the found row back out.
        final View[] row = new View[1];
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // A RecyclerView creates its row views only when laid out, so each poll lays the
                // screen out before looking for Bala's row.
                FitnessTestHost.layout(invites);
                row[0] = FitnessTestHost.row((android.view.ViewGroup) invites.findViewById(R.id.buddies_invite_lv_contacts),
                        "Bala Iyer");
                return row[0] != null;
            }
        });
        row[0].performClick();
        invites.findViewById(R.id.buddies_invite_submit_button).performClick();

        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // A push to Bala shows the server has stored the request, so the reads below don't
                // run ahead of the upload.
                return !server.pushes(bala).isEmpty();
            }
        });
        assertEquals("FITNESSBUDDY_NEW_REQUEST_MESSAGE", server.pushes(bala).get(0).get("messageType"));
        // Read as Asha, the list is expected to hold exactly one request, to Bala's E.164 number
        // under his contact name.
        JsonArray sent = FitnessTestHost.call(server, "GET", "fitness/buddy/request", asha, null)
                .getAsJsonObject("data").getAsJsonArray("buddyRequests");
        assertEquals(1, sent.size());
        JsonObject request = sent.get(0).getAsJsonObject();
        assertEquals("+919800000002", request.get("toUserMobileNumber").getAsString());
        assertEquals("Bala Iyer", request.get("toCloverName").getAsString());
        // Pending main-looper work is run first, so a fragment change queued after the answer is
        // in place before the container is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(((FragmentActivity) invites).getSupportFragmentManager()
                .findFragmentById(R.id.container_layout) instanceof WhatsAppInviteFragment);
    }

    /**
     * Follows the same path as the first test, from a bare activity through manage buddies to the
     * invites screen, building each step from the intent the one before started.
     */
    private static Activity openInvites() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openManageFitnessBuddies(home, new View(home));
        Activity manage = Robolectric.buildActivity(FitnessManageBuddiesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.addContacts).performClick();
        return Robolectric.buildActivity(FitnessNewCloversInvitesActivity.class, shadowOf(manage).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Polls with layout until a row showing exactly this name exists, then clicks that row.
     */
    private static void pick(final Activity invites, final String name) throws Exception {
        final View[] row = new View[1];
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                FitnessTestHost.layout(invites);
                row[0] = FitnessTestHost.row((android.view.ViewGroup) invites.findViewById(R.id.buddies_invite_lv_contacts), name);
                return row[0] != null;
            }
        });
        row[0].performClick();
    }

    /** A contact picked before the list was reloaded, and no longer shown as picked, is not invited. */
    @Test
    public void reloadingContactsDropsTheEarlierPick() throws Exception {
        String asha = AppTestSupport.signedInUser(RuntimeEnvironment.getApplication(), server, "+919800000001", "Asha Rao");
        final String bala = server.registerUser("+919800000002", "Bala Iyer");
        final Activity invites = openInvites();
        pick(invites, "Kiran Shah");
        // The adapter instance is kept to tell when the reload is done: the wait below ends once
        // the list holds a different adapter.
        final RecyclerView.Adapter before = ((RecyclerView) invites.findViewById(R.id.buddies_invite_lv_contacts)).getAdapter();
        invites.findViewById(R.id.refresh).performClick();
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return ((RecyclerView) invites.findViewById(R.id.buddies_invite_lv_contacts)).getAdapter() != before;
            }
        });
        // Bala is picked from the reloaded list; Kiran, picked before the reload, is not picked
        // again.
        pick(invites, "Bala Iyer");
        invites.findViewById(R.id.buddies_invite_submit_button).performClick();

        // Only Bala is registered, so the wait is on his push; a single request naming Bala Iyer
        // shows that Kiran's earlier pick was not sent with it.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !server.pushes(bala).isEmpty();
            }
        });
        JsonArray sent = FitnessTestHost.call(server, "GET", "fitness/buddy/request", asha, null)
                .getAsJsonObject("data").getAsJsonArray("buddyRequests");
        assertEquals(1, sent.size());
        assertEquals("Bala Iyer", sent.get(0).getAsJsonObject().get("toCloverName").getAsString());
    }

    /** When the server can't be reached the user is told that the invite failed. */
    @Test
    public void failedInviteIsTold() throws Exception {
        AppTestSupport.signedInUser(RuntimeEnvironment.getApplication(), server, "+919800000001", "Asha Rao");
        Activity invites = openInvites();
        pick(invites, "Bala Iyer");
        // The client is pointed at port 1 on the loopback address, where this test runs no server,
        // so the submit's call cannot connect. The next test's setUp points the client back at a
        // real server.
        CloveApiClient.setBaseUrl("http://127.0.0.1:1/");
        invites.findViewById(R.id.buddies_invite_submit_button).performClick();

        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // latestToast reads the text from the toast's own layout and gives null until a
                // toast is shown, so the wait keeps polling until then.
                return "Something went wrong. Please try again.".equals(FitnessTestHost.latestToast());
            }
        });
    }
}
