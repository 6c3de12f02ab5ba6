package lanvivel.commons.thinkingaboutyou;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.TauTestSupport;
import unnamed.AppDataStore;
import unnamed.BusProvider;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TAU services, started as the app starts them, against the replacement server: the connection service stores
 * the special one Asha sent a request to and tells the screens; the log service stores the log newest first and
 * tells the screens unless a smile started it; the notify service sends a TAU with the stored address only while
 * TAU is configured.
 */
@RunWith(RobolectricTestRunner.class)
public class TauServicesTest {

    /** A screen listening on the bus. */
    public static class Screen {
        /**
         * Events are kept in posting order. The test clears the list between phases and waits on
         * its size.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onLogs(TAULogContainer logs) {
            events.add(logs);
        }

        @Subscribe
        public void onConnections(TAUConnectionListContainer connections) {
            events.add(connections);
        }
    }

    private AppServer server;
    /**
     * Registration and unregistration must use this same instance.
     */
    private final Screen screen = new Screen();

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        // Registered after the server is up and before any service runs, so no posted event is
        // missed.
        BusProvider.getInstance().getBus().register(screen);
    }

    @After
    public void stopServer() {
        // Unregistered before the server stops.
        BusProvider.getInstance().getBus().unregister(screen);
        server.stop();
    }

    @Test
    public void connectionLogAndNotifyServices() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        String asha = signedInUser(app, server, "+919876543210", "Asha");
        final String ravi = server.registerUser("+919876543211", "Ravi");
        String chitra = server.registerUser("+919876543212", "Chitra");
        // Chitra's request to Asha stays pending and Asha's own to Ravi is accepted. Both count
        // among Asha's connections, which is why two are stored below.
        TauTestSupport.connect(server, chitra, "+919876543210", "Asha", false);
        String toRavi = TauTestSupport.connect(server, asha, "+919876543211", "Ravi", true);

        // Not configured yet: the notify service sends nothing.
        runIntentService();

        // This only asks the app to start the service. run then finds that request and executes
        // it.
        AppDataStore.startConnectionListService(app);
        run(ConnectionListRetrieveService.class);
        waitFor(new Condition() {
            public boolean met() {
                // Exactly one event is expected: the connection list container.
                return screen.events.size() == 1;
            }
        });
        assertEquals(2, ((TAUConnectionListContainer) screen.events.get(0)).getConnectionModels().size());
        assertEquals(2, AppDataStore.getTauConnections(app).size());
        // toRavi is a String, so it is parsed to compare it with the stored integer id of the
        // accepted connection.
        assertEquals(Integer.parseInt(toRavi), AppDataStore.getTauConnection(app).getConnectionId());
        assertTrue(AppDataStore.isThinkingAboutYou(app));

        // Configured: the stored address goes with the TAU while sharing and GPS are on.
        AppDataStore.saveAddress(app, "Indiranagar, Bengaluru");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        runIntentService();
        // Ravi's log is polled because he is the recipient of the TAU.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    return logs(ravi).size() == 1;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The location sent is the address saved through saveAddress, not a geocoded GPS fix.
        assertEquals("Indiranagar, Bengaluru", message(logs(ravi).get(0)).get("location").getAsString());
        JsonObject second = new JsonObject();
        second.addProperty("location", "");
        // A second TAU goes straight to the server with an empty location. The log then holds two
        // entries whose order can be told apart.
        TauTestSupport.call(server, asha, "POST", "thinkingAboutYou", second);

        // The log, newest first; a start from a smile stores it without telling the screens.
        screen.events.clear();
        AppDataStore.startTauLogService(app);
        run(TAULogRetrieveService.class);
        waitFor(new Condition() {
            public boolean met() {
                return screen.events.size() == 1;
            }
        });
        // Index 0 is the empty-location TAU posted last and index 1 the Indiranagar one sent
        // first, so the stored log is newest first.
        assertEquals(2, AppDataStore.getTauLogs(app).size());
        assertEquals("", AppDataStore.getTauLogs(app).get(0).getThinkingAboutYouMessage().getLocation());
        assertEquals("Indiranagar, Bengaluru", AppDataStore.getTauLogs(app).get(1).getThinkingAboutYouMessage().getLocation());
        // This deletes Asha's log only. Ravi's keeps both entries, as the last assertion shows.
        TauTestSupport.call(server, asha, "DELETE", "thinkingAboutYou/log/all", null);
        screen.events.clear();
        Intent fromSmile = new Intent(app, TAULogRetrieveService.class).putExtra("isFrromSmile", true);
        // Started directly with the smile extra rather than through run, since the app did not ask
        // for this start.
        Robolectric.buildService(TAULogRetrieveService.class, fromSmile).create().startCommand(0, 1);
        waitFor(new Condition() {
            public boolean met() {
                // The emptied server log reaches the store, yet the event list stays empty.
                return AppDataStore.getTauLogs(app).isEmpty();
            }
        });
        assertTrue(screen.events.isEmpty());
        assertEquals(2, logs(ravi).size());
    }

    /** Runs the service the app asked for, as the system would. */
    private void run(final Class<?> service) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the Condition keep the matching intent across polls.
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean met() {
                // Drains started-service intents until one matches the wanted class. Non-matching
                // intents are consumed and skipped, and the condition stays false until a match
                // arrives.
                for (Intent next; started[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                    // Intents without a component are skipped so getClassName is never called on
                    // null.
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        // buildService needs the concrete class, so each of the two services has its own branch.
        if (service == ConnectionListRetrieveService.class) {
            Robolectric.buildService(ConnectionListRetrieveService.class, started[0]).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(TAULogRetrieveService.class, started[0]).create().startCommand(0, 1);
        }
    }

    private void runIntentService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new intent with no extras each call. handleIntent runs the service's work on the test
        // thread before returning.
        Robolectric.buildIntentService(NotifyThinkingAboutYouService.class, new Intent(app, NotifyThinkingAboutYouService.class))
                .create().handleIntent();
    }

    private JsonArray logs(String userId) throws Exception {
        // Fetches the user's log from the server and returns its logs array.
        return TauTestSupport.call(server, userId, "GET", "thinkingAboutYou/log", null).getAsJsonObject("data")
                .getAsJsonArray("logs");
    }

    private static JsonObject message(com.google.gson.JsonElement log) {
        return log.getAsJsonObject().getAsJsonObject("thinkingAboutYouMessage");
    }
}
