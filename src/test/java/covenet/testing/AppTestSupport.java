package covenet.testing;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import covenet.server.AppServer;
import lanvivel.commons.model.server.UserDataModel;
import unnamed.AppDataStore;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support shared by the job tests: a user signed up on the replacement server and stored in the app the way
 * the phone, OTP and sign-up screens store it, and a wait that runs the main looper while Volley answers arrive.
 */
public final class AppTestSupport {

    public interface Condition {
        boolean met();
    }

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Registers the user on the server, has an OTP issued for the phone, and stores in the app what onboarding
     * stores: phone, OTP and auth token, the user data the server returns, and the onboarding flags. Returns the
     * user's id.
     */
    public static String signedInUser(Context context, AppServer server, String phone, String name) throws Exception {
        server.registerUser(phone, name);
        return signIn(context, server, phone);
    }

    /**
     * Stores in the app, as signedInUser does, the user already registered with the phone (switches the app back to
     * a user signed in before); returns the user's id.
     */
    public static String signIn(Context context, AppServer server, String phone) throws Exception {
        String id = server.userIdByPhone(phone);
        JsonObject otpRequest = new JsonObject();
        otpRequest.addProperty("mobileNumber", phone);
        otpRequest.addProperty("otpLength", 6);
        call(server, "POST", "auth/otp", otpRequest);
        String otp = server.lastOtp(phone);
        JsonObject user = call(server, "GET", "users/" + id, null).getAsJsonObject("data");

        AppDataStore.saveUserPhoneNumber(context, phone);
        AppDataStore.saveUserOtp(context, otp);
        AppDataStore.saveAuthToken(context, Base64.encodeToString((phone + ":" + otp).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP));
        AppDataStore.saveUserData(context, new Gson().fromJson(user, UserDataModel.class));
        AppDataStore.setSignupDone(context, true);
        AppDataStore.setHelpWalkthroughDone(context, true);
        PreferenceUtil.put(context, PrefKey.IS_DND_SHOWN, true);
        AppDataStore.setSosWizardDone(context, true);
        return id;
    }

    /** Calls the server as another user's app or the operator would; returns the answer's JSON. */
    public static JsonObject call(AppServer server, String method, String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
