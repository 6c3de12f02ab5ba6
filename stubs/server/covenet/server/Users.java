/*
 * Stand-in replacement of the app's server (written from the app's calls): users, OTPs and the auth token,
 * the phone network's DND status, profiles and pictures, FCM tokens, registered-user lookup.
 */
package covenet.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import covenet.server.AppServer.Reply;
import covenet.server.AppServer.Req;

import static covenet.server.AppServer.map;
import static covenet.server.AppServer.num;

final class Users {

    static final class User {
        String id;
        String code;
        String phone;
        String name = "";
        String email = "";
        String gender = "";
        String birthDate = "";
        String deviceId = "";
        String isCloveUser = "0";
        String bleId = "";
        String cloveDeviceBleId = "";
        String socialMediaDetails = "";
        String fcmToken;
        String created;
        String modified;
        int updateCount;
        byte[] photo;
        String photoType;
        String photoName = "";
        long lastSeen;
    }

    private final AppServer srv;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    final Map<String, User> byId = new LinkedHashMap<>();
    final Map<String, String> idByPhone = new HashMap<>();
    final Map<String, String> otpByPhone = new HashMap<>();
    final Map<String, List<String>> smsOutbox = new HashMap<>();
    final Map<String, String> dndByPhone = new HashMap<>();

    Users(AppServer srv) {
        this.srv = srv;
    }

    User byPhone(String phone) {
        String id = phone == null ? null : idByPhone.get(phone);
        return id == null ? null : byId.get(id);
    }

    User find(Object id) {
        return id == null ? null : byId.get(String.valueOf(id));
    }

    String nameOf(String id) {
        User u = find(id);
        return u == null ? "" : u.name;
    }

    void seen(String id) {
        User u = find(id);
        if (u != null) {
            u.lastSeen = System.currentTimeMillis();
        }
    }

    String dpUrl(User u) {
        return u == null ? "" : srv.baseUrl() + "user/" + u.id;
    }

    /** The user as the app's UserDataModel reads it, with the alias keys some call sites use. */
    Map<String, Object> json(User u) {
        if (u == null) {
            return null;
        }
        return map("id", u.id, "userId", num(u.id), "code", u.code, "_sessionId", u.code, "name", u.name,
                "mobileNumber", u.phone, "phoneNo", u.phone, "emailId", u.email, "gender", u.gender,
                "birthDate", u.birthDate, "dpUrl", dpUrl(u), "profileImageUrl", dpUrl(u),
                "profilePictureName", u.photoName, "isCloveUser", u.isCloveUser, "bleId", u.bleId,
                "cloveDeviceBleId", u.cloveDeviceBleId, "socialMediaDetails", u.socialMediaDetails,
                "status", "1", "deviceID", u.deviceId, "dateCreated", u.created, "dateModified", u.modified,
                "updateCount", String.valueOf(u.updateCount), "lifeSavedCount", srv.panics.livesSaved(u.id),
                "organizationAccepted", srv.safety.accepted(u.id),
                "organizationBelongsTo", srv.safety.belongsTo(u.id));
    }

    // ---------------------------------------------------------------- OTP and auth token

    /** POST auth/otp {mobileNumber, otpLength}: issues an OTP and sends it by SMS. */
    Reply requestOtp(Req r) {
        String phone = r.str("mobileNumber");
        if (phone == null || !phone.matches("\\+[1-9][0-9]{7,14}")) {
            return srv.error("Invalid mobile number");
        }
        int length = 6;
        try {
            length = Math.max(4, Math.min(8, Integer.parseInt(r.str("otpLength"))));
        } catch (RuntimeException ignored) {
            // default length
        }
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < length; i++) {
            otp.append(random.nextInt(10));
        }
        otpByPhone.put(phone, otp.toString());
        List<String> sms = smsOutbox.get(phone);
        if (sms == null) {
            sms = new ArrayList<>();
            smsOutbox.put(phone, sms);
        }
        sms.add(otp + " is your verification code. It stays valid until you ask for a new one.");
        return srv.ok(map("mobileNumber", phone, "otpLength", length), "OTP sent");
    }

    /** The phone of a valid x-clove-auth-token (Base64 of phone:OTP, the OTP last issued to it), else null. */
    String authPhone(Req r) {
        String token = r.header("x-clove-auth-token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int i = text.lastIndexOf(':');
        if (i <= 0) {
            return null;
        }
        String phone = text.substring(0, i);
        String otp = otpByPhone.get(phone);
        return otp != null && otp.equals(text.substring(i + 1)) ? phone : null;
    }

    Reply invalidOtp() {
        return srv.fail(401, "Invalid OTP");
    }

    /** GET telephone/dnd/{n}/status: the network's DND status of the number. */
    Reply dndStatus(String phone) {
        String status = dndByPhone.get(phone);
        return srv.ok(map("mobileNumber", phone, "status", status == null ? "WHITELIST" : status));
    }

    // ---------------------------------------------------------------- sign-up lookups

    /** POST getWhoAllInvitedMe {phoneNo}: what other users asked of this number before it signed in. */
    Reply whoInvitedMe(Req r) {
        String phone = authPhone(r);
        String asked = r.str("phoneNo");
        if (phone == null || (asked != null && !asked.equals(phone))) {
            return invalidOtp();
        }
        User me = byPhone(phone);
        return srv.ok(map("userId", me == null ? 0 : num(me.id), "userName", me == null ? "" : me.name,
                "status", "OK",
                "nominees", srv.safety.pendingFor(phone, true),
                "invitees", srv.safety.pendingFor(phone, false),
                "thinkingAboutYou", srv.tau.pendingFor(phone),
                "fitness", srv.fitness.pendingFor(phone)));
    }

    /** GET userbymobile/{phone}: the account registered with the (authenticated) number. */
    Reply byMobile(Req r, String phone) {
        if (!phone.equals(authPhone(r))) {
            return invalidOtp();
        }
        User u = byPhone(phone);
        return u == null ? srv.error("No user is registered with " + phone) : srv.ok(json(u));
    }

    /** DELETE removeUser: the number's owner drops the account registered with it. */
    Reply remove(Req r) {
        String phone = authPhone(r);
        User u = find(r.header("x-clovenet-id"));
        if (phone == null || u == null || !phone.equals(u.phone)
                || !phone.equals(r.header("x-clovenet-mobileNumber"))) {
            return phone == null ? invalidOtp() : srv.error("User and number do not match");
        }
        srv.safety.userRemoved(u);
        srv.panics.userRemoved(u);
        srv.tau.userRemoved(u);
        srv.fitness.userRemoved(u);
        byId.remove(u.id);
        idByPhone.remove(u.phone);
        return srv.ok(null, "User removed");
    }

    /** PUT updateUserPhoneNo {userId, mobileNumber, verificationCode}, token of the new number. */
    Reply updatePhone(Req r) {
        String phone = authPhone(r);
        String newPhone = r.str("mobileNumber");
        if (phone == null || !phone.equals(newPhone) || !otpByPhone.get(phone).equals(r.str("verificationCode"))) {
            return invalidOtp();
        }
        User u = find(r.str("userId"));
        if (u == null) {
            return srv.error("Unknown user");
        }
        User other = byPhone(newPhone);
        if (other != null && other != u) {
            return srv.error(newPhone + " is registered to another user");
        }
        String old = u.phone;
        idByPhone.remove(old);
        idByPhone.put(newPhone, u.id);
        u.phone = newPhone;
        u.modified = AppServer.now();
        srv.safety.phoneChanged(old, newPhone);
        srv.tau.phoneChanged(old, newPhone);
        srv.fitness.phoneChanged(old, newPhone);
        return srv.ok(json(u), "Phone number updated");
    }

    // ---------------------------------------------------------------- profile

    User create(String phone, JsonObject profile) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        byte[] code = new byte[8];
        random.nextBytes(code);
        StringBuilder hex = new StringBuilder();
        for (byte b : code) {
            hex.append(String.format("%02x", b));
        }
        u.code = hex.toString();
        u.phone = phone;
        u.created = AppServer.now();
        u.modified = u.created;
        u.lastSeen = System.currentTimeMillis();
        byId.put(u.id, u);
        idByPhone.put(phone, u.id);
        apply(u, profile);
        return u;
    }

    private void apply(User u, JsonObject p) {
        String v;
        if ((v = Req.str(p, "name")) != null) u.name = v;
        if ((v = Req.str(p, "emailId", "email")) != null) u.email = v;
        if ((v = Req.str(p, "gender")) != null) u.gender = v.toUpperCase();
        if ((v = Req.str(p, "birthDate")) != null) u.birthDate = v;
        if ((v = Req.str(p, "deviceId", "androidId", "deviceID")) != null) u.deviceId = v;
        if ((v = Req.str(p, "cloveUser", "isCloveUser")) != null) u.isCloveUser = v;
        if ((v = Req.str(p, "bluetoothAddress", "bleId")) != null) u.bleId = v;
        if ((v = Req.str(p, "cloveDeviceBleId", "deviceBleId")) != null) u.cloveDeviceBleId = v;
        if ((v = Req.str(p, "socialMediaDetails", "socialMediaId")) != null) u.socialMediaDetails = v;
        if ((v = Req.str(p, "fcmRegistrationId", "gcmRegKey")) != null && !v.isEmpty()) u.fcmToken = v;
    }

    /**
     * The parts of a multipart/form-data body by name, each as {content type, bytes}; empty for any other body.
     * The sign-up form sends the profile JSON as "registration" and the photo as "profilePicture".
     */
    static Map<String, Object[]> parts(Req r) {
        Map<String, Object[]> out = new HashMap<>();
        String type = r.header("Content-Type");
        int b = type == null || !type.startsWith("multipart/") ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return out;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(r.raw, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0 && !text.startsWith("--", at + boundary.length())) {
            int head = at + boundary.length();
            int body = text.indexOf("\r\n\r\n", head);
            int end = body < 0 ? -1 : text.indexOf("\r\n" + boundary, body + 4);
            if (end < 0) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(head, body));
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\r\n;]+)").matcher(text.substring(head, body));
            if (name.find()) {
                out.put(name.group(1), new Object[]{ct.find() ? ct.group(1).trim() : null,
                        Arrays.copyOfRange(r.raw, body + 4, end)});
            }
            at = end + 2;
        }
        return out;
    }

    /** A multipart sign-up form: its "registration" part becomes the body; returns its "profilePicture" part. */
    private Object[] form(Req r) {
        Map<String, Object[]> parts = parts(r);
        Object[] json = parts.get("registration");
        if (json != null) {
            r.body = JsonParser.parseString(new String((byte[]) json[1], StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return parts.get("profilePicture");
    }

    private void setPhoto(User u, Object[] part) {
        byte[] data = (byte[]) part[1];
        if (data.length == 0) {
            return;
        }
        String type = (String) part[0];
        u.photo = data;
        u.photoType = type == null || !type.startsWith("image/") ? "image/jpeg" : type;
        u.photoName = u.id + "-" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * POST users (JSON, or the multipart sign-up form): sign-up of the number verified by its OTP
     * (verificationCode or the auth token).
     */
    Reply register(Req r) {
        Object[] picture = form(r);
        String phone = r.str("phoneNumber", "mobileNumber");
        String otp = phone == null ? null : otpByPhone.get(phone);
        if (phone == null || otp == null
                || !(otp.equals(r.str("verificationCode")) || phone.equals(authPhone(r)))) {
            return invalidOtp();
        }
        User u = byPhone(phone);
        if (u == null) {
            u = create(phone, r.body);
        } else {
            apply(u, r.body);
            u.modified = AppServer.now();
            u.updateCount++;
        }
        if (picture != null) {
            setPhoto(u, picture);
        }
        return srv.ok(json(u), "User registered");
    }

    /**
     * PUT users[/{id}] (JSON, or the multipart form with an optional new photo): profile update of the user named
     * by the path, the x-clove-user-id header or the session.
     */
    Reply update(Req r) {
        Object[] picture = form(r);
        User u = r.seg.length > 1 ? find(r.seg[1]) : find(r.header("x-clove-user-id"));
        if (u == null) {
            String session = r.str("sessionId");
            for (User x : byId.values()) {
                if (x.code.equals(session)) u = x;
            }
        }
        if (u == null) {
            u = byPhone(authPhone(r));
        }
        if (u == null) {
            return srv.error("Unknown user");
        }
        apply(u, r.body);
        if (picture != null) {
            setPhoto(u, picture);
        }
        u.modified = AppServer.now();
        u.updateCount++;
        return srv.ok(json(u), "Profile updated");
    }

    /** GET users/{id}. */
    Reply profile(String id) {
        User u = find(id);
        return u == null ? srv.error("Unknown user") : srv.ok(json(u));
    }

    /** POST|PUT user/dp: the caller's profile picture (image bytes, or the first part of a multipart body). */
    Reply uploadPhoto(Req r) {
        User u = find(r.header("x-clove-user-id"));
        if (u == null) {
            u = byPhone(authPhone(r));
        }
        if (u == null) {
            return srv.error("Unknown user");
        }
        Map<String, Object[]> parts = parts(r);
        Object[] part = parts.isEmpty() ? new Object[]{r.header("Content-Type"), r.raw} : parts.values().iterator().next();
        if (((byte[]) part[1]).length == 0) {
            return srv.error("No picture");
        }
        setPhoto(u, part);
        u.modified = AppServer.now();
        return srv.ok(json(u), "Picture saved");
    }

    /** GET user/{id}: the picture, or 404. */
    Reply photo(String id) {
        User u = find(id);
        if (u == null || u.photo == null) {
            return srv.fail(404, "No picture");
        }
        return new Reply(200, u.photoType, u.photo);
    }

    /** PUT usersgcmupdate/{id} {gcmRegKey}. */
    Reply fcmToken(Req r, String id) {
        User u = find(id);
        String token = r.str("gcmRegKey");
        if (u == null || token == null || token.isEmpty()) {
            return srv.error(u == null ? "Unknown user" : "No token");
        }
        u.fcmToken = token;
        return srv.ok(null, "Token saved");
    }

    /** POST user/lookup {contacts:[{mobileNumber}]}: which of the numbers are registered, and what they use. */
    Reply lookup(Req r) {
        List<Object> found = new ArrayList<>();
        for (JsonElement e : r.array("contacts")) {
            String phone = e.isJsonObject() ? Req.str(e.getAsJsonObject(), "mobileNumber", "phoneNumber", "number")
                    : e.getAsString();
            User u = byPhone(phone);
            if (u == null) {
                continue;
            }
            List<Object> sessions = new ArrayList<>();
            sessions.add(map("appName", "COVENET", "appDisplayName", "COVENET",
                    "lastConnectDate", String.valueOf(u.lastSeen), "timestamp", String.valueOf(u.lastSeen),
                    "appHealthStatus", u.fcmToken == null ? "NO_PUSH_TOKEN" : "OK", "osName", "ANDROID"));
            boolean tau = srv.tau.hasConnection(u.id);
            boolean fit = srv.fitness.hasGoal(u.id);
            found.add(map("userId", num(u.id), "name", u.name, "dpUrl", dpUrl(u), "mobileNumber", u.phone,
                    "mobile", u.phone, "registered", true,
                    "featureSet", map(
                            "safetyNet", map("active", true, "userSessions", sessions),
                            "tau", map("active", tau, "userSessions", tau ? sessions : new ArrayList<>()),
                            "fitnessSocial", map("active", fit, "userSessions", fit ? sessions : new ArrayList<>()))));
        }
        return srv.ok(map("users", found));
    }
}
