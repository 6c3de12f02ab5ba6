/*
 * Stand-in replacement of the app's REST server, written from the app's calls (the request code under
 * src/main/java), not from any published server. It keeps every user's state in memory,
 * answers in the {status, message, data} envelope the app parses, and keeps what the real server would send
 * through its hosts in outboxes: push (FCM data) messages per user, OTP SMS texts per phone, bridged calls per
 * phone. A number's DND status is the phone network's and is set by a run.
 *
 * This class is the public API for runs and tests and the HTTP dispatcher; the groups of endpoints live in
 * Users (user, OTP, profile), SafetyNet (guardians, invitees, organisations, social graph), Panics, Tau,
 * Fitness and Misc.
 */
package covenet.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {

    final Gson gson = new Gson();
    final Users users = new Users(this);
    final SafetyNet safety = new SafetyNet(this);
    final Panics panics = new Panics(this);
    final Tau tau = new Tau(this);
    final Fitness fitness = new Fitness(this);
    final Misc misc = new Misc(this);

    private final Map<String, List<Map<String, String>>> pushOutbox = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    // ---------------------------------------------------------------- lifecycle

    /** Binds to 127.0.0.1 on the port (0 = a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            return this.port;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** http://127.0.0.1:PORT/ - the base URL the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ---------------------------------------------------------------- what the server sent through its hosts

    /** Push messages queued for the user since the last call, as FCM data maps, and empties the outbox. */
    public synchronized List<Map<String, String>> takePushes(String userId) {
        List<Map<String, String>> list = pushOutbox.remove(userId);
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    /** Push messages queued for the user, left in the outbox. */
    public synchronized List<Map<String, String>> pushes(String userId) {
        List<Map<String, String>> list = pushOutbox.get(userId);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The OTP last issued to the phone (E.164), or null. */
    public synchronized String lastOtp(String phone) {
        return users.otpByPhone.get(phone);
    }

    /** SMS texts sent to the phone since the last call, and empties that outbox. */
    public synchronized List<String> takeSms(String phone) {
        List<String> list = users.smsOutbox.remove(phone);
        return list == null ? new ArrayList<String>() : list;
    }

    /** Numbers the server's call bridge connected the phone to (phoneCall) since the last call. */
    public synchronized List<String> takeCalls(String phone) {
        List<String> list = panics.callOutbox.remove(phone);
        return list == null ? new ArrayList<String>() : list;
    }

    /** The phone network's DND status of a number: "WHITELIST" (the default, not blocked) or e.g. "DND". */
    public synchronized void setDndStatus(String phone, String status) {
        users.dndByPhone.put(phone, status);
    }

    // ---------------------------------------------------------------- what other users and the operator do

    /** Registers a user as the sign-up call does (without the OTP step) and returns the new user's id. */
    public synchronized String registerUser(String phone, String name) {
        JsonObject profile = new JsonObject();
        profile.addProperty("name", name);
        return users.create(phone, profile).id;
    }

    /** Id of the user registered with the phone, or null. */
    public synchronized String userIdByPhone(String phone) {
        Users.User u = users.byPhone(phone);
        return u == null ? null : u.id;
    }

    /** Raises a panic for the user at the position, as the app's createPanic call does; returns its code. */
    public synchronized String raisePanic(String userId, double latitude, double longitude) {
        return panics.raise(users.byId.get(userId), latitude, longitude).code;
    }

    /** Adds an organisation (angel network) and returns its id. */
    public synchronized long addOrganization(String name, String logoUrl, boolean restricted) {
        return safety.addOrganization(name, logoUrl, restricted);
    }

    /** Adds a location (branch) of an organisation and returns its id. */
    public synchronized long addOrganizationLocation(long orgId, String address, String city, String phone,
                                                     int volunteers) {
        return safety.addLocation(orgId, address, city, phone, volunteers);
    }

    /** Records that the user belongs to the organisation location (organizationBelongsTo). */
    public synchronized void addOrganizationMember(String userId, long locationId) {
        safety.addMember(userId, locationId);
    }

    /** Adds a security agency the panic screens may call; returns its id. */
    public synchronized int addSecurityAgency(String fullName, String phoneNumber, String logoUrl) {
        return panics.addAgency(fullName, phoneNumber, logoUrl);
    }

    /** The update policy software/update answers with: status NONE, NOTIFY or BLOCK; type OPTIONAL or ENFORCE. */
    public synchronized void setAppUpdate(String status, String type, String storeUrl, String message) {
        misc.setUpdate(status, type, storeUrl, message);
    }

    /** The remote UI config (app/remote/config data.ui), as a JSON array text. */
    public synchronized void setRemoteConfigUi(String uiJsonArray) {
        misc.remoteUi = JsonParser.parseString(uiJsonArray).getAsJsonArray();
    }

    /** The push token the user's app last sent (sign-up or usersgcmupdate), or null. */
    public synchronized String fcmToken(String userId) {
        Users.User u = users.find(userId);
        return u == null ? null : u.fcmToken;
    }

    /** A message the operator sends the user (announcement, reminder, survey, update notice), queued as a push. */
    public synchronized void sendMessage(String userId, String messageType, Map<String, Object> payload) {
        push(userId, messageType, payload);
    }

    /** How many answers the survey question got with the option. */
    public synchronized int surveyAnswerCount(String questionId, String optionId) {
        return misc.surveyAnswers(questionId, optionId);
    }

    /** The phone number a referral (install through a link) was credited to, or null. */
    public synchronized String referralMobile(String referralCode) {
        return misc.referralMobile(referralCode);
    }

    // ---------------------------------------------------------------- shared helpers for the groups

    void push(String userId, String messageType, Map<String, Object> payload) {
        if (userId == null) {
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("messageType", messageType);
        data.put("messageJsonString", gson.toJson(payload));
        data.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        List<Map<String, String>> list = pushOutbox.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            pushOutbox.put(userId, list);
        }
        list.add(data);
    }

    static String now() {
        return iso(new Date());
    }

    static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static String today() {
        return now().substring(0, 10);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A numeric id as a JSON number where the app's models take an int. */
    static Object num(String id) {
        try {
            return id == null ? null : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- request and reply

    static final class Req {
        String method;
        String path;
        String[] seg;
        Map<String, String> query = new HashMap<>();
        Headers headers;
        byte[] raw;
        JsonObject body = new JsonObject();

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? null : v.trim();
        }

        /** First present body value among the keys, as text (numbers and strings alike). */
        String str(String... keys) {
            return Req.str(body, keys);
        }

        static String str(JsonObject o, String... keys) {
            for (String k : keys) {
                JsonElement e = o == null ? null : o.get(k);
                if (e != null && !e.isJsonNull()) {
                    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
            }
            return null;
        }

        /** Body value as a list of texts: a JSON array or a single value. */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return out;
            }
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    out.add(x.getAsString());
                }
            } else {
                out.add(e.getAsString());
            }
            return out;
        }

        JsonArray array(String key) {
            JsonElement e = body.get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        boolean is(String m, String pattern) {
            if (!method.equals(m)) {
                return false;
            }
            String[] p = pattern.split("/");
            if (p.length != seg.length) {
                return false;
            }
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(seg[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    Reply json(int code, Object object) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(object).getBytes(StandardCharsets.UTF_8));
    }

    Reply ok(Object data) {
        return ok(data, "");
    }

    Reply ok(Object data, String message) {
        return json(200, map("status", "OK", "message", message, "data", data));
    }

    /** A business failure: HTTP 200 with status ERROR, as the app expects. */
    Reply error(String message) {
        return json(200, map("status", "ERROR", "message", message));
    }

    Reply fail(int code, String message) {
        return json(code, map("status", "ERROR", "message", message));
    }

    Reply page(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req r = read(exchange);
            synchronized (this) {
                reply = route(r);
            }
        } catch (RuntimeException e) {
            reply = error("Bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Req read(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.method = exchange.getRequestMethod().toUpperCase();
        // getPath decodes %XX but keeps '+', so E.164 numbers in paths arrive as sent
        String path = exchange.getRequestURI().getPath();
        r.path = path.startsWith("/") ? path.substring(1) : path;
        r.seg = r.path.isEmpty() ? new String[0] : r.path.split("/");
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                r.query.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
            }
        }
        r.headers = exchange.getRequestHeaders();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        }
        r.raw = buf.toByteArray();
        String ct = r.header("Content-Type");
        if (r.raw.length > 0 && (ct == null || ct.contains("json"))) {
            JsonElement e = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                r.body = e.getAsJsonObject();
            }
        }
        synchronized (this) {
            users.seen(r.header("x-clove-user-id"));
        }
        return r;
    }

    /** Every path the app calls, relative to the base URL. */
    Reply route(Req r) {
        String firstSegment = r.seg.length > 0 ? r.seg[0] : "";
        // user, OTP, profile
        if (r.is("POST", "auth/otp")) return users.requestOtp(r);
        if (r.is("GET", "telephone/dnd/*/status")) return users.dndStatus(r.seg[2]);
        if (r.is("POST", "getWhoAllInvitedMe")) return users.whoInvitedMe(r);
        if (r.is("GET", "userbymobile/*")) return users.byMobile(r, r.seg[1]);
        if (r.is("DELETE", "removeUser")) return users.remove(r);
        if (r.is("PUT", "updateUserPhoneNo")) return users.updatePhone(r);
        if (r.is("POST", "users")) return users.register(r);
        if (r.is("PUT", "users") || r.is("PUT", "users/*")) return users.update(r);
        if (r.is("GET", "users/*")) return users.profile(r.seg[1]);
        if (r.is("POST", "user/lookup")) return users.lookup(r);
        if (r.is("POST", "user/dp") || r.is("PUT", "user/dp")) return users.uploadPhoto(r);
        if (r.is("GET", "user/*")) return users.photo(r.seg[1]);
        if (r.is("PUT", "usersgcmupdate/*")) return users.fcmToken(r, r.seg[1]);
        // safety network
        if (r.is("GET", "*/usernominees")) return safety.nominees(r.seg[0]);
        if (r.is("POST", "*/usernominees")) return safety.setLinks(r, r.seg[0], true);
        if (r.is("GET", "*/userinvitee")) return safety.invitees(r.seg[0]);
        if (r.is("POST", "invitePeople/*")) return safety.setLinks(r, r.seg[1], false);
        if (r.is("DELETE", "removeNominee/*")) return safety.removeLink(r.seg[1], r.header("x-clove-mobileNumber"), true);
        if (r.is("DELETE", "removeInvitee/*")) return safety.removeLink(r.seg[1], r.header("x-clovenet-mobileNumber"), false);
        if (r.is("POST", "userNominationStatus")) return safety.answer(r.str("cloveUserId"), r.str("nomineeId"), r.str("acceptStatus"), true);
        if (r.is("POST", "userInvitationStatus")) return safety.answer(r.str("inviterUserId"), r.str("inviteeUserId"), r.str("acceptStatus"), false);
        if (r.is("POST", "getAllDependentCloveUser")) return safety.dependents(r, false);
        if (r.is("POST", "getAllDependentCloveUserInvitees")) return safety.dependents(r, true);
        if (r.is("GET", "getMySecondLevelNetwork/*")) return safety.secondLevel(r.seg[1]);
        if (r.is("DELETE", "safety/invitee/secondLevel/*")) return safety.removeSecondLevel(r.header("x-clove-user-id"), r.seg[3]);
        if (r.is("GET", "getallorganization")) return safety.organizations();
        if (r.is("PUT", "acceptRejectOrganization")) return safety.acceptOrganizations(r);
        if (r.is("GET", "safety/upi_bubble/*/info")) return safety.organizationPage(r.seg[2]);
        if (r.is("POST", "relationship")) return safety.relationship(r.str("source"), r.str("destination"));
        // panic
        if (r.is("POST", "createPanic/*") || r.is("POST", "createPanic")) return panics.create(r, r.seg.length > 1 ? r.seg[1] : r.str("userId", "userID"));
        if (r.is("POST", "updatelocation")) return panics.updateLocation(r);
        if (r.is("POST", "getalllocation")) return panics.allLocations(r);
        if (r.is("POST", "getShareUrl")) return panics.shareUrl(r);
        if (r.is("GET", "p/*")) return panics.sharedPage(r.seg[1]);
        if (r.is("POST", "phoneCall")) return panics.phoneCall(r);
        if (r.is("POST", "forwardpanicticket")) return panics.forward(r);
        if (r.is("GET", "panic/*/securityAgency")) return panics.agencies();
        if (r.is("POST", "deletepanicscenario")) return panics.close(r);
        if (r.is("POST", "guardianActionDuringPanic")) return panics.addAction(r);
        if (r.is("POST", "getActionsByGuardians")) return panics.actions(r);
        if (r.is("POST", "cloveUserAcceptsToHelp")) return panics.willingToHelp(r);
        if (r.is("POST", "panic/nearByDevice")) return panics.nearByDevices(r);
        // thinking about you
        if (firstSegment.equals("thinkingAboutYou")) {
            String me = r.header("x-clove-user-id");
            if (r.is("POST", "thinkingAboutYou")) return tau.send(r, me);
            if (r.is("GET", "thinkingAboutYou/log")) return tau.logs(me);
            if (r.is("DELETE", "thinkingAboutYou/log/*")) return tau.deleteLog(me, r.seg[2]);
            if (r.is("GET", "thinkingAboutYou/connection")) return tau.connections(me);
            if (r.is("GET", "thinkingAboutYou/connection/*/*")) return tau.answer(me, r.seg[2], r.seg[3]);
            if (r.is("DELETE", "thinkingAboutYou/connection/*")) return tau.deleteConnection(me, r.seg[2]);
            if (r.is("POST", "thinkingAboutYou/config")) return tau.config(r, me);
            if (r.is("GET", "thinkingAboutYou/*/smileBack")) return tau.smileBack(me, r.seg[1]);
        }
        // fitness
        if (firstSegment.equals("fitness")) {
            Reply reply = fitness.route(r);
            if (reply != null) return reply;
        }
        // misc
        if (r.is("POST", "software/update")) return misc.update();
        if (r.is("GET", "app/remote/config")) return misc.remoteConfig();
        if (r.is("GET", "app/referral")) return misc.referralTemplates();
        if (r.is("POST", "app/referral")) return misc.referral(r);
        if (r.is("PUT", "app/referral/*")) return misc.creditReferral(r, r.seg[2]);
        if (r.is("POST", "survey/answer/*/*")) return misc.surveyAnswer(r.seg[2], r.seg[3]);
        if (r.is("GET", "brandScreen")) return misc.brandScreen(r.query.get("contentType"));
        if (r.is("GET", "download")) return misc.downloadPage();
        return fail(404, "No such endpoint: " + r.method + " " + r.path);
    }
}
