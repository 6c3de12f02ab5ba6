package lanvivel.commons.fitnesscommons;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonObject;

import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import unnamed.CloveApiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the fitness job tests need of the host and of the other users: the services the app starts are run as
 * Android runs them, the app's one fitness database starts empty in each test, and other users act on the
 * replacement server through its REST calls, as their own apps would.
 */
public final class FitnessTestHost {

    private FitnessTestHost() {
    }

    /**
     * Starts the replacement server on a free port of 127.0.0.1 and points the app at it; the app's fitness database
     * starts empty.
     */
    public static AppServer startServer() throws Exception {
        freshDatabase();
        AppServer server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Drops the database helper a previous test opened, so this test's app gets its own, empty database. */
    private static void freshDatabase() throws Exception {
        Field field = FitnessDatabase.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        FitnessDatabase old = (FitnessDatabase) field.get(null);
        if (old != null) {
            old.close();
        }
        field.set(null, null);
        FitnessDashboardActivity.stepCnt = 0;
    }

    /** Runs the fitness services the app has started so far, each once, as Android would; others are left. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null
                    || !intent.getComponent().getClassName().startsWith("lanvivel.commons.fitnesscommons.")) {
                continue;
            }
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent()
                        .destroy();
            } else {
                Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create()
                        .startCommand(0, 1);
            }
        }
    }

    /** Waits for the condition while running the main looper and every service the app starts meanwhile. */
    public static void waitFor(final AppTestSupport.Condition condition) throws InterruptedException {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                try {
                    runStartedServices();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return condition.met();
            }
        });
    }

    /** The text of the app's latest toast (its own toast layout). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.renvaria.android.covenet.R.id.toast_text)).getText().toString();
    }

    /** Lays the activity's screen out on a 480x800 window, as the device does before the user sees it. */
    public static void layout(android.app.Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The row of the list (its direct child) that shows the text, or null. */
    public static android.view.View row(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A REST call to the server as the user (x-clove-user-id), as that user's app makes it. */
    public static JsonObject call(AppServer server, String method, String path, String userId, String jsonBody)
            throws Exception {
        return AppTestSupport.call(server, userId, method, path, jsonBody);
    }

    /**
     * Makes the two users buddies on the server: the first invites the second's phone, the second accepts.
     */
    public static void makeBuddies(AppServer server, String inviterId, String inviteePhone, String inviteeName,
                            String inviteeId) throws Exception {
        call(server, "POST", "fitness/buddy/request", inviterId,
                "{\"clovers\":[{\"name\":\"" + inviteeName + "\",\"mobileNumber\":\"" + inviteePhone + "\"}]}");
        JsonObject requests = call(server, "GET", "fitness/buddy/request", inviteeId, null);
        String requestId = requests.getAsJsonObject("data").getAsJsonArray("buddyRequests").get(0).getAsJsonObject()
                .get("requestId").getAsString();
        call(server, "GET", "fitness/buddy/request/" + requestId + "/accept", inviteeId, null);
    }

    /** The user's WALK goal of the target and today's steps, as that user's app syncs them. */
    public static void walkToday(AppServer server, String userId, String today, int target, int steps) throws Exception {
        call(server, "POST", "fitness/goal", userId, "{\"activityType\":\"WALK\",\"activityBaseUnit\":\"STEPS\","
                + "\"targetedDays\":\"1\",\"target\":\"" + target + "\",\"startDate\":\"" + today + "\"}");
        call(server, "POST", "fitness/log", userId, "{\"fitnessLogs\":[{\"date\":\"" + today + "\",\"steps\":" + steps
                + ",\"target\":" + target + "}]}");
    }
}
