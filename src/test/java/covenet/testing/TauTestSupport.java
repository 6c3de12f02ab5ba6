package covenet.testing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import covenet.server.AppServer;
import unnamed.ContactCache;

/**
 * Thinking About You calls made by another user's app (with that user's x-clove-user-id), for the job tests that
 * need the other side's part done.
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

    /**
     * A phone whose address book holds the contacts (name, number, ...) and whose app has not read it yet; with no
     * arguments, the app's contact cache is emptied for the tests that follow.
     */
    public static void addressBook(String... namesAndNumbers) throws Exception {
        Field contacts = ContactCache.class.getDeclaredField("contacts");
        contacts.setAccessible(true);
        contacts.set(ContactCache.getInstance(), null);
        OnboardingSteps.addressBook(namesAndNumbers);
    }

    /** Calls the server as the user's app does; returns the answer's JSON. */
    public static JsonObject call(AppServer server, String userId, String method, String path, JsonObject body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("x-clove-user-id", userId);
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
