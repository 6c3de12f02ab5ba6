/*
 * Drives the push token end to end against a local AppServer. A token is planted in firebase-iid's
 * store, then CloveFirebaseInstanceIDService is started with the instance-id event. It saves the
 * token in preferences and starts UploadFcmRegIdToServer, which the test runs until the server
 * holds the token and the service stops itself. Retries are checked two ways: by stopping the
 * server and advancing the main looper's clock, or by switching the shadow network state and
 * sending the connectivity broadcast. Each test starts a server on a free port and points
 * CloveApiClient at it before any service runs.
 */
package lanvivel.commons.firebaseservices;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import covenet.server.AppServer;
import unnamed.CloveApiClient;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push token: the push host hands a new token to the app, which stores it and has UploadFcmRegIdToServer send
 * it to the replacement server (usersgcmupdate), retrying while it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CloveFirebaseInstanceIDServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // Port 0 lets the server choose a free port, and baseUrl() reports the chosen one.
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refreshedTokenIsStoredAndSentToTheServer() throws Exception {
        // The returned id is the server's id for the user, which fcmToken() is looked up by.
        final String userId = signedInUser(app, server, "+919800000001", "Asha");
        hostHandsInToken("token-1");

        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as the system would
        // for the first start.
        Robolectric.buildService(CloveFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals("token-1", PreferenceUtil.get(app, PrefKey.FCM_REGISTRATION_ID, ""));
        final UploadFcmRegIdToServer upload = startUpload();

        // waitFor polls because the upload runs off the test thread; the server's copy and the
        // self stop must both be seen.
        waitFor(() -> "token-1".equals(server.fcmToken(userId)) && shadowOf(upload).isStoppedBySelf());
        assertTrue(PreferenceUtil.get(app, PrefKey.FCM_REGISTRATION_TO_SERVER_OK, false));
    }

    @Test
    public void failedUploadIsRetriedAfterAMinuteOrWhenTheNetworkIsBack() throws Exception {
        final String userId = signedInUser(app, server, "+919800000002", "Ravi");
        // The port is kept so the server can be restarted on the same address the client already
        // uses.
        int port = new URL(server.baseUrl()).getPort();
        hostHandsInToken("token-2");
        server.stop();

        // Online: the failed send is tried again 60 s later.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        network(cm, true);
        Robolectric.buildService(CloveFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        final UploadFcmRegIdToServer upload = startUpload();
        // The sleep gives the upload's worker time to fail against the stopped server before the
        // looper is drained; the service must still be running afterwards.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(upload).isStoppedBySelf());
        server.start(port);
        // After 59 s of looper time no retry has run, even though the server is back.
        shadowOf(getMainLooper()).idleFor(59, TimeUnit.SECONDS);
        assertNull(server.fcmToken(userId));
        // One more second reaches the 60 s retry delay, and the upload then succeeds.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> "token-2".equals(server.fcmToken(userId)) && shadowOf(upload).isStoppedBySelf());

        // Offline: the send waits for the connectivity broadcast that finds the network up.
        hostHandsInToken("token-3");
        server.stop();
        Robolectric.buildService(CloveFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        final UploadFcmRegIdToServer again = startUpload();
        // The network is reported down before the upload tries, so its failure has to wait for
        // connectivity instead of the timer.
        network(cm, false);
        Thread.sleep(500);
        // Two minutes of looper time pass. Once the server is back, it still holds the earlier
        // token, so nothing was sent meanwhile.
        shadowOf(getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        server.start(port);
        assertEquals("token-2", server.fcmToken(userId));
        network(cm, true);
        // Only once the network reads as connected and the broadcast arrives does the pending
        // upload go through.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "token-3".equals(server.fcmToken(userId)) && shadowOf(again).isStoppedBySelf());
    }

    @Test
    public void uploadWithNoSignedInUserStopsItself() {
        // No user is signed in for this test, so the upload has nothing to send and stops straight
        // away.
        UploadFcmRegIdToServer upload = Robolectric.buildService(UploadFcmRegIdToServer.class, new Intent())
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(upload).isStoppedBySelf());
    }

    /**
     * Sets the active network to Wi-Fi in either the connected or disconnected state; the flag
     * also sets whether it is available.
     */
    private static void network(ConnectivityManager cm, boolean up) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The upload service the token service asked for, run as the system runs it. */
    private UploadFcmRegIdToServer startUpload() {
        // getNextStartedService takes intents off the queue of services the app asked to start.
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null) {
            started = shadowOf(app).getNextStartedService(); // the analytics library's own services
        }
        // The first intent with a component must be the upload; any other service started first
        // fails the test.
        assertEquals(UploadFcmRegIdToServer.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(UploadFcmRegIdToServer.class, started).create().startCommand(0, 1).get();
    }

    /**
     * What the push host does with a new token: puts it in firebase-iid's token store, where
     * FirebaseInstanceId.getToken() reads it. The store keeps the preferences it opened first (it is static in the
     * library), so the token goes into those.
     */
    private void hostHandsInToken(String token) throws Exception {
        FirebaseApp firebase = FirebaseApp.getInstance();
        // Makes sure the instance exists before its static fields are read.
        FirebaseInstanceId.getInstance(firebase);
        SharedPreferences store = null;
        // Looks through each static field of FirebaseInstanceId and, in each non-null value, its
        // declared fields. It keeps the last SharedPreferences found. Instance fields read as null
        // and are skipped.
        for (Field f : FirebaseInstanceId.class.getDeclaredFields()) {
            f.setAccessible(true);
            Object value = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
            for (Field g : value == null ? new Field[0] : value.getClass().getDeclaredFields()) {
                if (g.getType() == SharedPreferences.class) {
                    g.setAccessible(true);
                    store = (SharedPreferences) g.get(value);
                }
            }
        }
        // The entry is JSON holding the token, the app's versionCode as a string and the current
        // time in milliseconds.
        JSONObject stored = new JSONObject().put("token", token)
                .put("appVersion", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode))
                .put("timestamp", System.currentTimeMillis());
        // The key takes the sender id from the FirebaseApp options; commit() writes at once, so
        // the token service reads the new value when started next.
        store.edit().putString("|T|" + firebase.getOptions().getGcmSenderId() + "|*", stored.toString()).commit();
    }
}
