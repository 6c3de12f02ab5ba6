/*
 * Runs the background CloveNetService on a guardian's phone against AppServer: it uploads the last
 * known position, and once a panic alert for a guarded person is posted on the bus it stores the
 * panic, notifies, opens the SOS screen and uploads each new fix with the panic code on a 10 s
 * tick. positionOf reads those uploads back through the server's getalllocation call, and
 * PanicStateEnds counts the CloseMyPanic events the service posts. The tests check one panic at a
 * time, a second one kept for later, help requests filtered by radius, and panics ending by end
 * message or by the server's answer to an upload.
 */
package lanvivel.commons.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.PanicTestSupport;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.smsmodule.PanicMessage;
import lanvivel.commons.inbox.model.CloveNetCMGetLocationMessage;
import lanvivel.commons.model.CloseMyPanic;
import lanvivel.commons.panichandlernew.WillingToHelpActivity;
import unnamed.AppDataStore;
import unnamed.BusProvider;
import com.squareup.otto.Subscribe;

import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background safety service of a guardian's phone: it uploads the phone's position, takes a panic alert of
 * the person it guards (stores it, notifies, opens the SOS screen, uploads with the panic code every 10 s) and
 * drops the panic when it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.IndiranagarGeocoder.class)
public class CloveNetServiceTest {

    /** Hears the service end its panic state. */
    public static class PanicStateEnds {
        /**
         * Number of CloseMyPanic events posted while this listener was registered.
         */
        int count;

        @Subscribe
        public void onEnd(CloseMyPanic closeMyPanic) {
            count++;
        }
    }

    /**
     * service is started by each test and handed to PanicTestSupport.stop after it.
     */
    private AppServer server;
    private Application app;
    private ServiceController<CloveNetService> service;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PanicTestSupport.startServer(app);
    }

    @After
    public void stopServer() {
        PanicTestSupport.stop(app, service, server);
    }

    /** Where the server has the user, as the needy's dashboard poll (getalllocation) shows it. */
    private String positionOf(String userId, String panicCode, String asker) throws Exception {
        // Asks getalllocation as the needy with her panic code, which returns the other users'
        // last positions for that panic.
        JsonObject data = PanicTestSupport.call(server, "POST", "getalllocation",
                "{\"panicCode\":\"" + panicCode + "\",\"userID\":\"" + asker + "\"}").getAsJsonObject("data");
        // Returns the matching user's latitude and longitude joined by a comma, or null when the
        // user is not among otherUserData yet, which the waits treat as not uploaded.
        for (com.google.gson.JsonElement e : data.getAsJsonArray("otherUserData")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("userid").getAsString().equals(userId)) {
                return user.get("latitude").getAsString() + "," + user.get("longitude").getAsString();
            }
        }
        return null;
    }

    /** The phone moves on (a new fix at 12.974, 77.599), and the service's next 10 s tick falls due. */
    private void moveOnToTheNextTick() {
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(12.9740);
        moved.setLongitude(77.5990);
        // Each simulated fix is stamped a second ahead of now, and the later one in the last test
        // two seconds ahead, so every new fix carries a later time than the one before it.
        moved.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        // Ten seconds of main-looper time make the service's 10 s tick fall due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    @Test
    public void uploadsPositionsAndFollowsAGuardedPanicUntilItEnds() throws Exception {
        final String me = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        final String asha = server.registerUser("+919800000002", "Asha");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        // The last known position is set before the service starts, so the first upload can send
        // 12.9716,77.5946.
        PanicTestSupport.lastKnownAt(app, 12.9716, 77.5946);

        service = PanicTestSupport.startService();
        final String code = server.raisePanic(asha, 12.975, 77.60);
        // The service's first upload has reached the server once getalllocation for Asha's panic
        // returns that position.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    return "12.9716,77.5946".equals(positionOf(me, code, asha));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The address comes through the geocoder shadow named in @Config, which is why it reads
        // Indiranagar.
        waitFor(new Condition() {
            public boolean met() {
                return "Indiranagar, Bengaluru".equals(AppDataStore.getAddress(app));
            }
        });
        // settle lets the service's pending work finish before the alert is posted.
        PanicTestSupport.settle();

        PanicMessage alert = PanicTestSupport.panicAlert(PanicTestSupport.push(server, me, "PANIC_ALERT_MESSAGE"));
        BusProvider.getInstance().post(alert);

        // The panic is stored under its code as the first panic message.
        assertEquals(code, ClovePanicPersistanceManager.getInstance().getFirstPanicMessageId(app));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DoNotPanicActivity.class.getName(), opened.getComponent().getClassName());
        // The SOS screen gets the same panic through the panic-message-key extra.
        assertEquals(code, ((PanicMessage) opened.getSerializableExtra("panic-message-key")).getPanicCode());
        boolean notified = false;
        // Every posted notification is checked, and any one whose text names Asha is enough.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notified |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Asha needs your Help!");
        }
        assertTrue(notified);

        // on the way: a new fix goes to the server with the panic code at the next 10 s tick
        moveOnToTheNextTick();
        // The new fix is expected without trailing zeros, as getalllocation returns 12.9740 as
        // 12.974.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    return "12.974,77.599".equals(positionOf(me, code, asha));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // The panic is ended on the server first, so that the end push exists for Ravi and can be
        // read back.
        PanicTestSupport.endPanic(server, asha, code);
        java.util.Map<String, String> end = PanicTestSupport.push(server, me, "PANIC_END_MESSAGE");
        assertNotNull(end);
        BusProvider.getInstance().post(new Gson().fromJson(end.get("messageJsonString"), CloveCMPanicEndMessage.class));
        // After the end message the service holds no stored panic.
        assertEquals(0, ClovePanicPersistanceManager.getInstance().getPanicMessageCount(app));
    }

    @Test
    public void keepsOnePanicAtATimeAsksNearbyHelpAndEndsOnTheServersWord() throws Exception {
        String me = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        String bala = server.registerUser("+919800000003", "Bala");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        PanicTestSupport.setGuardians(server, bala, "+919800000001");
        PanicTestSupport.lastKnownAt(app, 12.9716, 77.5946);
        service = PanicTestSupport.startService();
        PanicStateEnds ends = new PanicStateEnds();
        // The listener counts CloveMyPanic events for the rest of this test, including the wait
        // for Bala's end below.
        BusProvider.getInstance().register(ends);

        final String ashasCode = server.raisePanic(asha, 12.975, 77.60);
        final String ashaId = asha, meId = me;
        // Waits until the service has uploaded for Asha's panic, so it is running before the alert
        // arrives.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    return positionOf(meId, ashasCode, ashaId) != null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        PanicTestSupport.settle();
        PanicMessage ashasAlert = PanicTestSupport.panicAlert(PanicTestSupport.push(server, me, "PANIC_ALERT_MESSAGE"));
        BusProvider.getInstance().post(ashasAlert);
        // The first alert opens the SOS screen.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // the same alert again, and another one while busy: neither opens a screen; the other is kept for later
        BusProvider.getInstance().post(ashasAlert);
        String balasCode = server.raisePanic(bala, 12.98, 77.61);
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(PanicTestSupport.push(server, me, "PANIC_ALERT_MESSAGE")));
        // Neither the repeated alert nor Bala's opens a screen while Asha's panic is being
        // handled.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // With both panics stored, the test expects Bala's code as the first panic message id and
        // a count of 2, so the repeated alert was not stored twice.
        assertEquals(balasCode, ClovePanicPersistanceManager.getInstance().getFirstPanicMessageId(app));
        assertEquals(2, ClovePanicPersistanceManager.getInstance().getPanicMessageCount(app));

        // Asha's panic ends: the service goes on with Bala's
        BusProvider.getInstance().post(new CloveCMPanicEndMessage(ashasCode));
        // Ending Asha's panic while Bala's is stored does not end the panic state, and one panic
        // remains.
        assertEquals(0, ends.count);
        assertEquals(1, ClovePanicPersistanceManager.getInstance().getPanicMessageCount(app));
        // Bala's ends on the server, and the next upload with its code learns it
        PanicTestSupport.endPanic(server, bala, balasCode);
        // The upload with Bala's code at the next tick is where the service hears from the server
        // that her panic has ended.
        moveOnToTheNextTick();
        final PanicStateEnds seen = ends;
        waitFor(new Condition() {
            public boolean met() {
                return seen.count == 1;
            }
        });

        // someone 1 km away asks for help within 2 km: the willing-to-help screen opens; 30 km away: nothing
        CloveNetCMGetLocationMessage near = new Gson().fromJson("{\"panicCode\":\"PNC-9\",\"maxRadius\":\"2\","
                + "\"latitude\":\"12.9816\",\"longitude\":\"77.5946\"}", CloveNetCMGetLocationMessage.class);
        BusProvider.getInstance().post(near);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(WillingToHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("PNC-9", help.getStringExtra("panic-code"));
        float[] metres = new float[1];
        // The distance is expected from the fix set by moveOnToTheNextTick, and the extra must
        // match it within one metre.
        Location.distanceBetween(12.9740, 77.5990, 12.9816, 77.5946, metres);
        assertEquals(metres[0], help.getFloatExtra("distance-to-needy-in-meters", 0), 1);
        // At latitude 13.25 the request is about 0.276 degrees, roughly 30.7 km, north of the
        // phone, beyond 2 km, so no screen opens.
        BusProvider.getInstance().post(new Gson().fromJson("{\"panicCode\":\"PNC-10\",\"maxRadius\":\"2\","
                + "\"latitude\":\"13.25\",\"longitude\":\"77.5946\"}", CloveNetCMGetLocationMessage.class));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        BusProvider.getInstance().unregister(ends);
    }

    @Test
    public void goesOnWithTheStoredPanicWhenAnEndedOnesMessageArrives() throws Exception {
        String me = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        final String bala = server.registerUser("+919800000003", "Bala");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        PanicTestSupport.setGuardians(server, bala, "+919800000001");
        PanicTestSupport.lastKnownAt(app, 12.9716, 77.5946);
        service = PanicTestSupport.startService();
        final PanicStateEnds ends = new PanicStateEnds();
        BusProvider.getInstance().register(ends);
        String ashasCode = server.raisePanic(asha, 12.975, 77.60);
        PanicTestSupport.settle();
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(PanicTestSupport.push(server, me, "PANIC_ALERT_MESSAGE")));
        final String balasCode = server.raisePanic(bala, 12.98, 77.61);
        // Both alerts are posted, Asha's first, so Asha's panic is handled and Bala's is stored
        // for later.
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(PanicTestSupport.push(server, me, "PANIC_ALERT_MESSAGE")));

        // Asha's panic ends on the server, and the uploads with its code learn it
        PanicTestSupport.endPanic(server, asha, ashasCode);
        moveOnToTheNextTick();
        // The test waits for two CloseMyPanic events once the uploads with Asha's code learn from
        // the server that her panic has ended.
        waitFor(new Condition() {
            public boolean met() {
                return ends.count == 2;
            }
        });
        PanicTestSupport.settle();
        // The listener is removed before the late end message, so what follows is checked through
        // the uploads only.
        BusProvider.getInstance().unregister(ends);
        // then its end message arrives: the service goes on with Bala's panic and uploads the next fix at its tick
        BusProvider.getInstance().post(new CloveCMPanicEndMessage(ashasCode));
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(12.9760);
        moved.setLongitude(77.6020);
        moved.setTime(System.currentTimeMillis() + 2000);
        // A fix newer than the one from moveOnToTheNextTick, and another ten seconds for the next
        // tick.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        final String meId = me;
        // The service has gone on with Bala's panic once this fix is on the server under Bala's
        // panic code.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    return "12.976,77.602".equals(positionOf(meId, balasCode, bala));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
