/*
 * Robolectric tests run the nearby-device scan against a local AppServer that is started before
 * each test and stopped after it. The first test drives the whole chain: a panic alert posted on
 * the bus makes the running CloveNetService start ScanNearByDeviceService with the panic code,
 * fake LE scan results are fed in through the shadow adapter, and the server's getalllocation data
 * then holds an approximate position and the matched user, which the dashboard map shows. The
 * second test delivers a second panic code to a scan that is already running and expects both
 * panics to be placed. The fields are shared by @Before, the tests and @After, so teardown can
 * stop whatever a test started.
 */
package lanvivel.commons.nearbydevices;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.PanicTestSupport;
import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;
import unnamed.BusProvider;

import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.PanicTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * During a panic a guardian's phone scans for Bluetooth devices around it; the needy's phone among them places
 * the needy near the guardian, which the dashboards then show as an approximate location.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanNearByDeviceServiceTest {

    private AppServer server;
    private Application app;
    private ServiceController<CloveNetService> service;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PanicTestSupport.startServer(app);
        // Granted in setup, so the scan service runs with the permission already held in both
        // tests.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void stopServer() {
        PanicTestSupport.stop(app, service, server);
    }

    @Test
    public void needysPhoneSeenNearbyPlacesHerApproximately() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        // Gives Asha's account the same Bluetooth address that the first fake scan result reports
        // below, so the server can match the seen device to her.
        PanicTestSupport.call(server, "PUT", "users/" + asha, "{\"bluetoothAddress\":\"11:22:33:44:55:66\"}");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        // This is the guardian phone's own last known fix; the expected approximate latitude
        // "12.97" and the map text "12.97000, 77.60000" come from this point, not from Asha's
        // panic location 12.9716, 77.5946.
        PanicTestSupport.lastKnownAt(app, 12.9700, 77.6000);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // The service must already be running when the alert is posted, because it is what reacts
        // to the bus event.
        service = PanicTestSupport.startService();
        final String code = server.raisePanic(asha, 12.9716, 77.5946);
        PanicMessage alert = PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE"));
        BusProvider.getInstance().post(alert);

        // Other services may be started too, so the loop skips queued start intents until it
        // reaches the one for ScanNearByDeviceService; if none is queued, getNextStartedService
        // returns null and the loop fails on it.
        Intent scan = shadowOf(app).getNextStartedService();
        while (scan.getComponent() == null || !ScanNearByDeviceService.class.getName().equals(scan.getComponent().getClassName())) {
            scan = shadowOf(app).getNextStartedService();
        }
        assertEquals(code, scan.getStringExtra("panic_code_extra"));
        // Builds the service from the captured intent itself, so it gets the same panic code
        // extra, and starts it with startId 1.
        ServiceController<ScanNearByDeviceService> scanner = Robolectric.buildService(ScanNearByDeviceService.class, scan)
                .create().startCommand(0, 1);
        // Two scan results arrive: Asha's registered address with RSSI -65 and an address no user
        // has with RSSI -50; only Asha is expected at index 0 of nearByDeviceDetails.
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("11:22:33:44:55:66"), -65, new byte[0]);
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:FF"), -50, new byte[0]);
        // Advances the main looper's clock by ten seconds so that any delayed scan work posted
        // there runs.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        final JsonObject[] master = new JsonObject[1];
        // The report reaches the server asynchronously, so this polls getalllocation until
        // approxLatitude appears; the one-element array lets the anonymous Condition hand the last
        // response back out.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    master[0] = PanicTestSupport.call(server, "POST", "getalllocation", "{\"panicCode\":\"" + code + "\"}")
                            .getAsJsonObject("data").getAsJsonObject("panicMasterData");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return master[0].has("approxLatitude");
            }
        });
        assertEquals("12.97", master[0].get("approxLatitude").getAsString());
        JsonObject seen = master[0].getAsJsonArray("nearByDeviceDetails").get(0).getAsJsonObject().getAsJsonObject("userDetails");
        // The expected "Asha 1 2" joins the matched user's name, priority and distance as the
        // server returns them.
        assertEquals("Asha 1 2", seen.get("name").getAsString() + " " + seen.get("priority").getAsString() + " "
                + seen.get("distance").getAsString());
        final ScanNearByDeviceService scanning = scanner.get();
        // Once it has reported, the service is expected to stop itself.
        waitFor(new Condition() {
            public boolean met() {
                return shadowOf(scanning).isStoppedBySelf();
            }
        });

        // Ravi's dashboard map shows the approximate place instead of Asha's own position
        final Activity dashboard = Robolectric.buildActivity(NewPanicHandlerActivity.class,
                new Intent(app, NewPanicHandlerActivity.class).putExtra("panic-message-key", alert)).setup().get();
        // Switches the dashboard from its list to its map, where the approximate area is drawn.
        dashboard.findViewById(R.id.panic_handler_map_list_switch_icon_iv).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return texts(dashboard.findViewById(R.id.panic_handler_map_container_rl)).contains("200 m around 12.97000, 77.60000");
            }
        });
        // Checks the most recent dialog shown anywhere, which is expected to be the dashboard's
        // notice that Asha's position is approximate.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Asha's location is approximate"));
    }

    /**
     * True once the server holds an approximate latitude for the panic; the second test checks it
     * for each of its two codes.
     */
    private boolean placed(String code) throws Exception {
        return PanicTestSupport.call(server, "POST", "getalllocation", "{\"panicCode\":\"" + code + "\"}")
                .getAsJsonObject("data").getAsJsonObject("panicMasterData").has("approxLatitude");
    }

    /** A second panic reaches the phone during the scan for the first: each panic gets the devices seen for it. */
    @Test
    public void secondPanicDuringAScanStillReportsTheFirst() throws Exception {
        AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        String meera = server.registerUser("+919800000003", "Meera");
        PanicTestSupport.call(server, "PUT", "users/" + asha, "{\"bluetoothAddress\":\"11:22:33:44:55:66\"}");
        PanicTestSupport.call(server, "PUT", "users/" + meera, "{\"bluetoothAddress\":\"22:33:44:55:66:77\"}");
        PanicTestSupport.lastKnownAt(app, 12.9700, 77.6000);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        final String first = server.raisePanic(asha, 12.9716, 77.5946);
        final String second = server.raisePanic(meera, 12.9716, 77.5946);

        // Starts the scan directly for the first panic, without going through CloveNetService.
        ServiceController<ScanNearByDeviceService> scanner = Robolectric.buildService(ScanNearByDeviceService.class,
                new Intent(app, ScanNearByDeviceService.class).putExtra("panic_code_extra", first)).create().startCommand(0, 1);
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("11:22:33:44:55:66"), -65, new byte[0]);
        // idle() runs only the tasks that are due now and does not move the clock, so the first
        // scan window is still open when the second code arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls onStartCommand on the same instance with startId 2, the way the system delivers a
        // second start to a running service.
        scanner.get().onStartCommand(new Intent(app, ScanNearByDeviceService.class).putExtra("panic_code_extra", second), 0, 2);
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("22:33:44:55:66:77"), -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // Both panics must end up placed, since Asha's address was seen under the first code and
        // Meera's under the second.
        waitFor(new Condition() {
            public boolean met() {
                try {
                    return placed(first) && placed(second);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
