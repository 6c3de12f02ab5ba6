/*
 * Exercises the TAU message screen against a fresh local server, opened through Navigator.openTay
 * from a bare host activity. The long test follows one session in order: each step depends on the
 * log and settings left by the step before. The two short tests cover a pending connection and
 * sharing being off. waitForLogs polls the server until Asha's log holds an exact number of
 * entries and returns that array. message and text only pull values out of a log entry or a
 * TextView.
 */
package lanvivel.commons.tauwithnewdesign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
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
import covenet.testing.TauTestSupport;
import lanvivel.commons.thinkingaboutyou.TAULogRetrieveService;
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
 * TAU messages home, opened from the home dashboard, against the replacement server: Asha's special one Ravi has
 * accepted her; she sends with the address of her location fix, edits her message, stops sharing her location and
 * sends again, swipes a message away, clears the log and removes Ravi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.IndiranagarGeocoder.class)
public class ThinkingAboutYouWihtSlideLayoutTest {

    /**
     * A new server per test keeps each test's users, connections and logs apart.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        // Set before any screen is built, so every call the screen makes reaches this server.
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendEditStopSharingDeleteClearAndRemoveTheSpecialOne() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String asha = signedInUser(app, server, "+919876543210", "Asha");
        // Ravi is only registered, never signed in, because every request in this test is made as
        // Asha.
        server.registerUser("+919876543211", "Ravi");
        // true gives an accepted connection, so the screen opens in its configured state with
        // Ravi's name.
        final String connectionId = TauTestSupport.connect(server, asha, "+919876543211", "Ravi", true);
        TauTestSupport.dashboardStarted(app);

        Activity home = Robolectric.setupActivity(Activity.class);
        Navigator.openTay(home, new View(home));
        final ThinkingAboutYouWihtSlideLayout tay = Robolectric.buildActivity(ThinkingAboutYouWihtSlideLayout.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Given after setup, so the fix reaches the running screen and the geocoder shadow turns
        // it into the address asserted below.
        TauTestSupport.gpsFixInIndiranagar(app);
        assertEquals("Ravi", text(tay, R.id.name));

        // Send with the location, then with an edited message and sharing stopped.
        tay.findViewById(R.id.msg_send).performClick();
        // Asha's own log is polled. The sender's log holds the sent message, as the outgoing rows
        // on the screen show.
        final JsonArray logs = waitForLogs(asha, 1);
        assertEquals("Indiranagar, Bengaluru", message(logs, 0).get("location").getAsString());
        // The default text is sent because no message has been edited yet.
        assertEquals("Thinking about you!", message(logs, 0).get("text").getAsString());
        tay.findViewById(R.id.msg_layout).performClick();
        // The edit dialog is the newest dialog the shadow has seen, opened by the tap on the
        // message area.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.tay_custom_message)).setText("Miss you");
        edit.findViewById(R.id.save).performClick();
        // The saved text shows on the screen at once, with no server round trip to wait for.
        assertEquals("Miss you", text(tay, R.id.tay_msg));
        tay.findViewById(R.id.share_location_iv).performClick();
        // The toggle writes straight to AppDataStore, so the flag can be checked without waiting.
        assertFalse(AppDataStore.isShareLocationEnabled(app));
        tay.findViewById(R.id.msg_send).performClick();
        JsonArray both = waitForLogs(asha, 2);
        // The server's log is oldest first. Index 0 is "Thinking about you!" and index 1 is "Miss
        // you", while the screen's list puts "Miss you" at position 0.
        assertEquals("Miss you", message(both, 1).get("text").getAsString());
        // With sharing off the location is still sent, as an empty string rather than a missing
        // field.
        assertEquals("", message(both, 1).get("location").getAsString());
        final RecyclerView list = (RecyclerView) tay.findViewById(R.id.connection_list);
        // Both rows must be in the adapter, and position 0 must be bound, before its text view can
        // be read.
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        TextView newest = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.outgoing_msg);
        assertEquals("Miss you", newest.getText().toString());

        // Swipe the newest message away, then clear the rest.
        TAUActivitiesFragment fragment = (TAUActivitiesFragment) tay.getSupportFragmentManager()
                .findFragmentById(R.id.frame_tay_fragment);
        // The fragment's swipe callback is called directly instead of simulating a drag. Swiping
        // row 0 to the right deletes "Miss you" on the server, leaving one entry.
        fragment.itemTouchCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        waitForLogs(asha, 1);
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        tay.findViewById(R.id.clear_all).performClick();
        // waitForLogs needs an exact count, so this waits until the server has dropped every
        // entry.
        waitForLogs(asha, 0);
        // The clear only reached the server. Running the log service pulls the empty log back into
        // AppDataStore, which the condition below waits for along with the hidden clear button.
        TauTestSupport.runService(TAULogRetrieveService.class);
        waitFor(new Condition() {
            public boolean met() {
                return AppDataStore.getTauLogs(app).isEmpty() && tay.findViewById(R.id.clear_all).getVisibility() == View.GONE;
            }
        });

        // Remove Ravi: the two-step dialog from his profile.
        tay.findViewById(R.id.profile_layout).performClick();
        // The profile dialog is reused for both steps. The first button only changes its message,
        // and the second one deletes.
        Dialog remove = ShadowDialog.getLatestDialog();
        remove.findViewById(R.id.remove).performClick();
        // The name appears in lower case here although Ravi registered as "Ravi".
        assertEquals("Delete your connection with ravi?", ((TextView) remove.findViewById(R.id.msg)).getText().toString());
        remove.findViewById(R.id.confirm).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return tay.findViewById(R.id.pre_config_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The server must list no connections for Asha afterwards, not just the screen showing its
        // pre-config layout.
        assertEquals(0, TauTestSupport.call(server, asha, "GET", "thinkingAboutYou/connection", null)
                .getAsJsonObject("data").getAsJsonArray("connections").size());
        assertFalse(AppDataStore.getTauConnection(app).isCurrent());
        // Sharing was switched off earlier in this test and reads as enabled again once Ravi is
        // removed.
        assertTrue(AppDataStore.isShareLocationEnabled(app));
    }

    @Test
    public void aSpecialOneWhoHasNotAcceptedCannotBeSentTo() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String asha = signedInUser(app, server, "+919876543210", "Asha");
        server.registerUser("+919876543211", "Ravi");
        // false leaves Ravi's request unaccepted, which is the state this test needs.
        TauTestSupport.connect(server, asha, "+919876543211", "Ravi", false);
        TauTestSupport.connectionKept(app);

        Activity home = Robolectric.setupActivity(Activity.class);
        Navigator.openTay(home, new View(home));
        final ThinkingAboutYouWihtSlideLayout tay = Robolectric.buildActivity(ThinkingAboutYouWihtSlideLayout.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen settles on its no-message layout once it knows the connection is still
        // pending.
        waitFor(new Condition() {
            public boolean met() {
                return tay.findViewById(R.id.no_message_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Waiting for ravi to accept your request.", text(tay, R.id.accepted_status));
        // The pre-config layout stays visible and the post-config one hidden, so the send controls
        // are not reachable.
        assertEquals(View.VISIBLE, tay.findViewById(R.id.new_pre_config_layout).getVisibility());
        assertEquals(View.GONE, tay.findViewById(R.id.new_post_config).getVisibility());
    }

    @Test
    public void noLocationIsTakenWhileSharingIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String asha = signedInUser(app, server, "+919876543210", "Asha");
        server.registerUser("+919876543211", "Ravi");
        TauTestSupport.connect(server, asha, "+919876543211", "Ravi", true);
        TauTestSupport.dashboardStarted(app);
        // Sharing is switched off before the screen is built, so the check below covers the
        // screen's start-up.
        AppDataStore.setShareLocation(app, false);

        Activity home = Robolectric.setupActivity(Activity.class);
        Navigator.openTay(home, new View(home));
        Robolectric.buildActivity(ThinkingAboutYouWihtSlideLayout.class, shadowOf(home).getNextStartedActivity()).setup();
        // An empty listener list on the shadow LocationManager means nothing asked for location
        // updates.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    private JsonArray waitForLogs(final String userId, final int count) throws Exception {
        // A one-element array lets the anonymous Condition store each fetch, since a captured
        // local must be effectively final.
        final JsonArray[] logs = new JsonArray[1];
        waitFor(new Condition() {
            public boolean met() {
                try {
                    logs[0] = TauTestSupport.call(server, userId, "GET", "thinkingAboutYou/log", null)
                            .getAsJsonObject("data").getAsJsonArray("logs");
                } catch (Exception e) {
                    // met() cannot throw a checked exception, so a failed call is rethrown
                    // unchecked and ends the wait.
                    throw new IllegalStateException(e);
                }
                // The count must match exactly. After two sends, waiting for 1 or 0 therefore
                // waits until the deletions are seen.
                return logs[0].size() == count;
            }
        });
        // Returns the array from the fetch that satisfied the condition, not a new one.
        return logs[0];
    }

    private static JsonObject message(JsonArray logs, int index) {
        return logs.get(index).getAsJsonObject().getAsJsonObject("thinkingAboutYouMessage");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
