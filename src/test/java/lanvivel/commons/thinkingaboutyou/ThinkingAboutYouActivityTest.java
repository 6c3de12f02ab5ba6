/*
 * Drives the older thinking-about-you screens (send, log and connection list) under Robolectric
 * against a fresh AppServer, which each test starts before it runs and stops after it ends. Every
 * test seeds users, connections and messages straight on the server, then builds activities,
 * clicks their views and checks both the views and what the server holds afterwards. Server
 * answers arrive later than the clicks, so each check that depends on them sits in a waitFor
 * condition. Three tests build or stop screens inside a block holding the server's monitor, which
 * the inline comments rely on to hold back the server's answers until the block ends.
 */
package lanvivel.commons.thinkingaboutyou;

import android.Manifest;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.OnboardingSteps;
import covenet.testing.TauTestSupport;
import unnamed.BusProvider;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older TAU screens against the replacement server: the send screen shows Asha's special one and her pending
 * request, sends and closes once the server has the message; its notification icon opens the log, where Asha smiles
 * back to Ravi's message; Modify opens the connection list, where she rejects Chitra and deletes Ravi's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ThinkingAboutYouActivityTest {

    /**
     * Created anew for every test, so no users, connections or logs carry over from one test to
     * the next.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        // Every activity built after this point sends its requests to this test's server.
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendSmileBackRejectAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final String asha = signedInUser(app, server, "+919876543210", "Asha");
        final String ravi = server.registerUser("+919876543211", "Ravi");
        String chitra = server.registerUser("+919876543212", "Chitra");
        // The last argument decides acceptance: the two true calls pair asha and ravi both ways,
        // while chitra's false call stays the one pending request the send screen counts; the
        // returned ids are used later to read those connections back from the server.
        TauTestSupport.connect(server, asha, "+919876543211", "Ravi", true);
        final String fromRavi = TauTestSupport.connect(server, ravi, "+919876543210", "Asha", true);
        String fromChitra = TauTestSupport.connect(server, chitra, "+919876543210", "Asha", false);
        JsonObject tau = new JsonObject();
        tau.addProperty("text", "Coffee later?");
        tau.addProperty("location", "");
        // Ravi's message gives asha's log an incoming entry to smile back to.
        TauTestSupport.call(server, ravi, "POST", "thinkingAboutYou", tau);

        ActivityController<ThinkingAboutYouActivity> controller = Robolectric.buildActivity(ThinkingAboutYouActivity.class).setup();
        final ThinkingAboutYouActivity screen = controller.get();
        // The send button is expected to become visible only once the screen has its data from the
        // server, so the texts checked below are read after that point.
        waitFor(new Condition() {
            public boolean met() {
                return screen.findViewById(R.id.send).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Ravi accepted to pair with you", text(screen, R.id.message_text));
        assertEquals("Number of pending request: 1", text(screen, R.id.pending_request));

        // Send: the screen closes when the server has answered (a stopped screen drops its requests).
        screen.findViewById(R.id.send).performClick();
        // Checked straight after the click: the screen is still open at this point, so the closing
        // awaited below must come from the server's answer.
        assertFalse(screen.isFinishing());
        waitFor(new Condition() {
            public boolean met() {
                return screen.isFinishing();
            }
        });
        assertEquals("Message sent to Ravi", OnboardingSteps.lastToast());
        // Ravi's log, read from the server, must hold at index 1 a message whose sender is asha.
        assertEquals(asha, logs(ravi).get(1).getAsJsonObject().getAsJsonObject("thinkingAboutYouMessage")
                .get("senderUserId").getAsString());

        // The log: Asha smiles back to Ravi's message.
        screen.findViewById(R.id.notificaton).performClick();
        // Robolectric records started activities without launching them, so the log screen is
        // built by hand from the intent the click produced.
        Intent logIntent = shadowOf(screen).getNextStartedActivity();
        // The send screen is paused and stopped before the log screen is created, as it would be
        // when another screen covers it.
        controller.pause().stop();
        final ThinkingAboutYouLogActivity log = Robolectric.buildActivity(ThinkingAboutYouLogActivity.class, logIntent).setup().get();
        final RecyclerView entries = (RecyclerView) log.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                // findViewHolderForAdapterPosition gives null until a row is laid out, so the wait
                // also covers both rows being bound and not only the adapter's count.
                return entries.getAdapter() != null && entries.getAdapter().getItemCount() == 2
                        && entries.findViewHolderForAdapterPosition(0) != null && entries.findViewHolderForAdapterPosition(1) != null;
            }
        });
        // Both rows are "just now": Ravi's message is the one shown as incoming.
        View incoming = entries.findViewHolderForAdapterPosition(0).itemView;
        // With exactly two rows, if row 0 does not show the incoming layout then row 1 is the
        // incoming one.
        if (incoming.findViewById(R.id.incoming_layout).getVisibility() != View.VISIBLE) {
            incoming = entries.findViewHolderForAdapterPosition(1).itemView;
        }
        assertEquals("Coffee later?", ((TextView) incoming.findViewById(R.id.incoming_msg)).getText().toString());
        // The like control on the incoming row sends the smile back; its effect is checked on the
        // server rather than in the view.
        incoming.findViewById(R.id.outgoing_like_state).performClick();
        waitFor(new Condition() {
            public boolean met() {
                try {
                    // met() cannot throw checked exceptions, so a failing server call is rethrown
                    // unchecked and ends the wait with that error.
                    return logs(ravi).get(0).getAsJsonObject().has("smileBackMessage");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });

        // Modify: the connection list of requests to Asha; she rejects Chitra and deletes Ravi's connection.
        Robolectric.buildActivity(ThinkingAboutYouActivity.class).setup().get().findViewById(R.id.modify).performClick();
        final ConnectionListActivity connections = Robolectric.buildActivity(ConnectionListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final RecyclerView rows = (RecyclerView) connections.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                // Row 1 is the one inspected next, so the wait lasts until that view holder
                // exists.
                return rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertEquals("Chitra", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contact_name_tv)).getText().toString());
        // The selected-angel icon on chitra's row is the control that rejects her request.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contact_angel_selected_iv).performClick();
        waitFor(new Condition() {
            public boolean met() {
                // The list drops from two rows to one and the rejection toast appears; both must
                // hold before the server is checked.
                return rows.getAdapter().getItemCount() == 1 && "Request rejected".equals(OnboardingSteps.lastToast());
            }
        });
        // The rejection is read back from the server with chitra's user and the connection id
        // returned when she connected.
        assertEquals("REJECTED", TauTestSupport.connection(server, chitra, fromChitra).get("requestStatus").getAsString());
        // After chitra's row is removed, row 0 is ravi's connection.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_delete_btn).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return rows.getAdapter().getItemCount() == 0;
            }
        });
        // Null here means the server no longer has the connection made from ravi.
        assertEquals(null, TauTestSupport.connection(server, ravi, fromRavi));
    }

    @Test
    public void modifyListLoadsWhileTheSendScreenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919876543210", "Asha");
        String chitra = server.registerUser("+919876543212", "Chitra");
        TauTestSupport.connect(server, chitra, "+919876543210", "Asha", false);
        ActivityController<ThinkingAboutYouActivity> send = Robolectric.buildActivity(ThinkingAboutYouActivity.class).setup();
        ConnectionListActivity connections;
        // Both the Modify click and the building of the connection list happen while the send
        // screen is still running, and the send screen stops before the server answers; the wait
        // below passes only if the list still loads.
        synchronized (server) { // the server answers only once the send screen has stopped
            send.get().findViewById(R.id.modify).performClick();
            connections = Robolectric.buildActivity(ConnectionListActivity.class,
                    shadowOf(send.get()).getNextStartedActivity()).setup().get();
            send.pause().stop();
        }
        final RecyclerView rows = (RecyclerView) connections.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                // One row: chitra's pending request, the only connection seeded in this test.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void anUpdateWhileTheListLoadsLeavesTheListLoading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919876543210", "Asha");
        String chitra = server.registerUser("+919876543212", "Chitra");
        TauTestSupport.connect(server, chitra, "+919876543210", "Asha", false);
        ConnectionListActivity connections;
        synchronized (server) { // the update comes before the server answers
            connections = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
            // The empty list is posted before the server has answered the load; the wait below
            // still expects the server's one row, so this update must not replace the load's
            // result.
            BusProvider.getInstance().getBus().post(new TAUConnectionListContainer(new ArrayList<TAUConnectionModel>()));
        }
        final RecyclerView rows = (RecyclerView) connections.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void theLogLoadsWhenTheScreenComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919876543210", "Asha");
        ActivityController<ThinkingAboutYouLogActivity> controller;
        synchronized (server) { // the server answers only once the screen has stopped
            controller = Robolectric.buildActivity(ThinkingAboutYouLogActivity.class).setup();
            controller.pause().stop();
        }
        // The screen comes back after it was stopped while its request was held; the log must
        // still load from then on.
        controller.restart().resume();
        final ThinkingAboutYouLogActivity log = controller.get();
        waitFor(new Condition() {
            public boolean met() {
                return ((RecyclerView) log.findViewById(R.id.connection_list)).getAdapter() != null;
            }
        });
        // Once the adapter is set, the progress bar must already be gone, not merely left visible
        // under the list.
        assertEquals(View.GONE, log.findViewById(R.id.tau_log_progressbar).getVisibility());
    }

    /**
     * Fetches a user's log from the server as that user and returns the data.logs array; a failed
     * call is thrown to the caller.
     */
    private JsonArray logs(String userId) throws Exception {
        return TauTestSupport.call(server, userId, "GET", "thinkingAboutYou/log", null).getAsJsonObject("data")
                .getAsJsonArray("logs");
    }

    /**
     * Reads the shown text of a TextView found by id in the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
