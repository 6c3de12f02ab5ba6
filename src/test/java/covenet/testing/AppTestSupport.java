package covenet.testing;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
 * the phone, OTP and sign-up screens store it, a wait that runs the main looper while Volley answers arrive, and the
 * platform geocoder of a phone in Indiranagar.
 */
public final class AppTestSupport {

    public interface Condition {
        boolean met();
    }

    /** The platform geocoder of a phone in Indiranagar, Bengaluru. */
    @Implements(Geocoder.class)
    public static class IndiranagarGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setSubLocality("Indiranagar");
            address.setLocality("Bengaluru");
            return Collections.singletonList(address);
        }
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
        return call(server, null, method, path, body == null ? null : body.toString());
    }

    /**
     * Calls the server as the user's app does (with the user's x-clove-user-id, if a user is given) with the JSON body,
     * if any; returns the answer's JSON.
     */
    public static JsonObject call(AppServer server, String userId, String method, String path, String json)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (userId != null) {
            connection.setRequestProperty("x-clove-user-id", userId);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
