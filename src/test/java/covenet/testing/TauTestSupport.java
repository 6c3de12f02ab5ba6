package covenet.testing;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.thinkingaboutyou.ConnectionListRetrieveService;
import unnamed.AppDataStore;

import static covenet.testing.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Thinking About You calls made by another user's app (with that user's x-clove-user-id), for the job tests that
 * need the other side's part done, and the phone as the home dashboard leaves it before a TAU screen opens.
 */
public final class TauTestSupport {

    private TauTestSupport() {
    }

    /** The sender's app makes the phone's user its special one; if accept, that user's app accepts. Returns the id. */
    public static String connect(AppServer server, String senderId, String recipientPhone, String recipientName,
                                 boolean accept) throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("recipientName", recipientName);
        config.addProperty("recipientMobileNumber", recipientPhone);
        config.addProperty("shareLocation", true);
        config.addProperty("makeCurrentConfig", true);
        String id = call(server, senderId, "POST", "thinkingAboutYou/config", config)
                .getAsJsonObject("data").get("connectionId").getAsString();
        if (accept) {
            call(server, server.userIdByPhone(recipientPhone), "GET", "thinkingAboutYou/connection/" + id + "/accept", null);
        }
        return id;
    }

    /** The user's connection with the id, as the server lists it to that user's app, or null. */
    public static JsonObject connection(AppServer server, String userId, String connectionId) throws Exception {
        JsonArray all = call(server, userId, "GET", "thinkingAboutYou/connection", null)
                .getAsJsonObject("data").getAsJsonArray("connections");
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getAsJsonObject().get("connectionId").getAsString().equals(connectionId)) {
                return all.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs the service once, as the host runs a service the app starts. */
    public static void runService(Class<? extends Service> service) {
        Robolectric.buildService(service, new Intent(RuntimeEnvironment.getApplication(), service)).create()
                .startCommand(0, 1);
    }

    /** Runs the TAU connection service, as the home dashboard does on start, until the app keeps the connection. */
    public static void connectionKept(final Context context) throws InterruptedException {
        runService(ConnectionListRetrieveService.class);
        waitFor(new Condition() {
            public boolean met() {
                return AppDataStore.getTauConnection(context).isCurrent();
            }
        });
    }

    /**
     * The phone as the home dashboard leaves it for a user with a special one: the TAU connection kept,
     * CloveNetService running, and the GPS on with the location permission granted.
     */
    public static void dashboardStarted(Application app) throws InterruptedException {
        connectionKept(app);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CloveNetService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * A GPS fix in Indiranagar (AppTestSupport.IndiranagarGeocoder names the place); returns once the app keeps
     * the address.
     */
    public static void gpsFixInIndiranagar(final Context context) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9784);
        fix.setLongitude(77.6408);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(new Condition() {
            public boolean met() {
                return "Indiranagar, Bengaluru".equals(AppDataStore.getAddress(context));
            }
        });
    }

    /** Calls the server as the user's app does; returns the answer's JSON. */
    public static JsonObject call(AppServer server, String userId, String method, String path, JsonObject body)
            throws Exception {
        return AppTestSupport.call(server, userId, method, path, body == null ? null : body.toString());
    }
}
