/*
 * Drives the contacts-and-requests screen against a fresh local server in two Robolectric tests.
 * Each test registers users on the server, signs one in, and creates connections through
 * TauTestSupport. It then opens the screen the way the app does: a bare host activity calls
 * Navigator, and the intent that call fired is used to build TayBuddiesActivity. The effects of a
 * tap are not asserted straight away. Each step first polls with waitFor, then checks the views,
 * the server's records and AppDataStore.
 */
package lanvivel.commons.tauwithnewdesign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.OnboardingSteps;
import covenet.testing.TauTestSupport;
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
 * TAU contacts and requests, opened from the home dashboard, against the replacement server: Ravi, whose special
 * one is Asha, rejects Chitra's request, sends Asha a TAU with his location only, shares the app invite and deletes
 * Asha as his special one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.IndiranagarGeocoder.class)
public class TayBuddiesActivityTest {

    /**
     * Created anew for every test, so user ids and connections never carry over from one test to
     * the next.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // The test never hardcodes an address: whatever start(0) ends up on is read back through
        // baseUrl() below.
        server.start(0);
        // Must happen before any screen is built, or the screen's requests would not reach this
        // server.
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so a failed assertion does not leave the server
        // running.
        server.stop();
    }

    @Test
    public void rejectSendShareAndDeleteTheSpecialOne() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        String asha = server.registerUser("+919876543210", "Asha");
        String chitra = server.registerUser("+919876543212", "Chitra");
        final String ravi = signedInUser(app, server, "+919876543211", "Ravi");
        // The last argument is true here and false for Chitra. Ravi's link to Asha shows up as his
        // special one, while Chitra's appears as a request row. toAsha is kept to check the
        // deletion at the end.
        final String toAsha = TauTestSupport.connect(server, ravi, "+919876543210", "Asha", true);
        final String fromChitra = TauTestSupport.connect(server, chitra, "+919876543211", "Ravi", false);
        TauTestSupport.dashboardStarted(app);

        // The host activity only gives Navigator a context to start from. getNextStartedActivity
        // hands back the intent it fired, so the screen gets the same extras the app would pass.
        Activity home = Robolectric.setupActivity(Activity.class);
        Navigator.openTayContacts(home, new View(home));
        final TayBuddiesActivity buddies = Robolectric.buildActivity(TayBuddiesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The GPS fix is given after setup, so the running screen receives it. The geocoder shadow
        // in @Config produces the address the send step expects.
        TauTestSupport.gpsFixInIndiranagar(app);
        final RecyclerView requests = (RecyclerView) buddies.findViewById(R.id.connection_list);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the test
        // waits for both the adapter and the first bound row.
        waitFor(new Condition() {
            public boolean met() {
                return requests.getAdapter() != null && requests.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The special one is shown in its own name view, apart from the request list that holds
        // Chitra.
        assertEquals("Asha", ((TextView) buddies.findViewById(R.id.name)).getText().toString());
        View chitraRow = requests.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Chitra", ((TextView) chitraRow.findViewById(R.id.contact_name_tv)).getText().toString());

        // Reject Chitra's request: the server marks it, the row goes.
        chitraRow.findViewById(R.id.contact_angel_selected_iv).performClick();
        // Chitra's was the only row, so a count of zero means her row was removed.
        waitFor(new Condition() {
            public boolean met() {
                return requests.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals("Request rejected", OnboardingSteps.lastToast());
        // The local row vanishing is not enough; the server record must also read REJECTED.
        assertEquals("REJECTED", TauTestSupport.connection(server, chitra, fromChitra).get("requestStatus").getAsString());

        // Send Asha a TAU: only the location goes with it.
        buddies.findViewById(R.id.msg_send).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return "Message sent to Asha".equals(OnboardingSteps.lastToast());
            }
        });
        // The log is read as Asha, the recipient. get(0) is the one TAU sent in this test.
        JsonArray ashasLogs = TauTestSupport.call(server, asha, "GET", "thinkingAboutYou/log", null)
                .getAsJsonObject("data").getAsJsonArray("logs");
        JsonObject message = ashasLogs.get(0).getAsJsonObject().getAsJsonObject("thinkingAboutYouMessage");
        assertEquals("Ravi", message.get("senderName").getAsString());
        assertEquals("Indiranagar, Bengaluru", message.get("location").getAsString());

        // Share the app invite.
        buddies.findViewById(R.id.img_share).performClick();
        // Sharing opens no server call. The send intent is captured by the shadow instead of being
        // delivered.
        Intent share = shadowOf(buddies).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the fixed prefix is checked, since the rest of the invite text is not pinned by
        // this test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please join COVENET Network. "));

        // Delete Asha as the special one.
        buddies.findViewById(R.id.delete).performClick();
        // Nothing is deleted by the first tap. Only the confirm button in the dialog that follows
        // removes the special one.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return buddies.findViewById(R.id.unconfigured_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The server lookup returns null once the connection is gone, and the local store no
        // longer holds a current one.
        assertEquals(null, TauTestSupport.connection(server, ravi, toAsha));
        assertFalse(AppDataStore.getTauConnection(app).isCurrent());
    }

    @Test
    public void aRequestWithdrawnMeanwhileIsDroppedWithANotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted up front. This test sets no dashboard state and gives no
        // GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String chitra = server.registerUser("+919876543212", "Chitra");
        signedInUser(app, server, "+919876543211", "Ravi");
        String fromChitra = TauTestSupport.connect(server, chitra, "+919876543211", "Ravi", false);
        Activity home = Robolectric.setupActivity(Activity.class);
        Navigator.openTayContacts(home, new View(home));
        TayBuddiesActivity buddies = Robolectric.buildActivity(TayBuddiesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView requests = (RecyclerView) buddies.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                return requests.getAdapter() != null && requests.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // Chitra withdraws after her row is already shown, so the screen still lists a request the
        // server no longer has.
        TauTestSupport.call(server, chitra, "DELETE", "thinkingAboutYou/connection/" + fromChitra, null);

        // This taps the row's other action, not the reject button used in the first test, on the
        // stale request.
        requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_guardian_selected_iv).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return "This special someone is no longer available.".equals(OnboardingSteps.lastToast());
            }
        });
        // Besides the notice, the dropped request leaves the list empty.
        assertEquals(0, requests.getAdapter().getItemCount());
    }
}
