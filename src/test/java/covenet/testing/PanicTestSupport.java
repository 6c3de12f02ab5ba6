package covenet.testing;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

import covenet.server.AppServer;
import lanvivel.commons.inbox.model.CloveCMPanicMessage;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

/**
 * Panic tests: the replacement server and the phone's background service, several users on the server, the device's
 * app signed in as one of them at a time, and the panic pushes turned into the bus events the push handler posts.
 */
public final class PanicTestSupport {

    private PanicTestSupport() {
    }

    /** The texts the view shows, joined with " | " (to read the screen). */
    public static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.append(String.valueOf(((android.widget.TextView) view).getText()).replace("\n", " / ")).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What the latest toast says (the app's toasts are custom views). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? "" : texts(toast.getView());
    }

    /** A call another user's app makes (or the operator), answered by the server. */
    public static JsonObject call(AppServer server, String method, String path, String json) throws Exception {
        return AppTestSupport.call(server, null, method, path, json);
    }

    /**
     * Starts the replacement server on a free port of 127.0.0.1, points the app at it and forgets the panics that an
     * earlier test left in the app-wide panic store.
     */
    public static AppServer startServer(Context context) throws Exception {
        AppServer server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        ClovePanicPersistanceManager.getInstance().getPanicMessages(context).clear();
        return server;
    }

    /** Starts the phone's background safety service (CloveNetService), as the app does. */
    public static ServiceController<CloveNetService> startService() {
        return Robolectric.buildService(CloveNetService.class).create().startCommand(0, 1);
    }

    /** The phone's last known position, a network fix. */
    public static void lastKnownAt(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** The needy ends her panic from her app, as a false alarm. */
    public static void endPanic(AppServer server, String userId, String panicCode) throws Exception {
        call(server, "POST", "deletepanicscenario", "{\"userID\":\"" + userId + "\",\"panicCode\":\"" + panicCode
                + "\",\"rescueStatus\":\"FALSE_ALARM\"}");
    }

    /**
     * Stops the phone's background service and forgets the panics it kept: the bus it listens on and the panic
     * store are app-wide singletons that outlive a test. Then stops the server.
     */
    public static void stop(Context context, ServiceController<?> service, AppServer server) {
        if (service != null) {
            service.destroy();
        }
        ClovePanicPersistanceManager.getInstance().getPanicMessages(context).clear();
        server.stop();
    }

    /** Lets answers already on their way from the server reach the app (runs the main looper for a while). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The user names these phones' users as guardians, and each of them accepts, as their apps ask the server. */
    public static void setGuardians(AppServer server, String userId, String... phones) throws Exception {
        StringBuilder contacts = new StringBuilder();
        for (String phone : phones) {
            contacts.append(contacts.length() == 0 ? "" : ",").append("{\"phoneNumber\":\"").append(phone).append("\"}");
        }
        call(server, "POST", userId + "/usernominees", "{\"contacts\":[" + contacts + "]}");
        for (String phone : phones) {
            call(server, "POST", "userNominationStatus", "{\"cloveUserId\":\"" + userId + "\",\"nomineeId\":\""
                    + server.userIdByPhone(phone) + "\",\"acceptStatus\":\"1\"}");
        }
    }

    /** The user's app uploads its position (outside a panic). */
    public static void moveTo(AppServer server, String userId, double latitude, double longitude) throws Exception {
        call(server, "POST", "updatelocation", "{\"userID\":\"" + userId + "\",\"panicCode\":\"\",\"latitude\":\""
                + latitude + "\",\"longitude\":\"" + longitude + "\"}");
    }

    /** The device's app is now the user's: what onboarding stores about the signed-in user. */
    public static void signInAs(Context context, AppServer server, String userId) throws Exception {
        JsonObject user = call(server, "GET", "users/" + userId, null).getAsJsonObject("data");
        AppDataStore.saveUserData(context, new Gson().fromJson(user, UserDataModel.class));
        AppDataStore.setSignupDone(context, true);
    }

    /** The user's push message of this type (the last one), taken from the server's outbox. */
    public static Map<String, String> push(AppServer server, String userId, String messageType) {
        Map<String, String> found = null;
        for (Map<String, String> push : server.takePushes(userId)) {
            if (messageType.equals(push.get("messageType"))) {
                found = push;
            }
        }
        return found;
    }

    /** The PanicMessage the push handler posts for a panic alert push. */
    public static PanicMessage panicAlert(Map<String, String> push) {
        CloveCMPanicMessage alert = new Gson().fromJson(push.get("messageJsonString"), CloveCMPanicMessage.class);
        PanicMessage message = new PanicMessage(alert.getLatitude(), alert.getLongitude(), alert.getPanicCode(),
                alert.getNeedyId(), alert.getNeedyName(), alert.getTestMode() == 1, Long.parseLong(push.get("timeStamp")),
                alert.getNeedyDpUrl());
        message.setSecondLevel("PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL".equals(push.get("messageType")));
        return message;
    }
}
