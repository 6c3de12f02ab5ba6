/*
 * Stand-in replacement of the app's server (written from the app's calls): panics (SOS). A panic of one
 * user alerts their guardians, clovers and second level and asks nearby users for help; every participant
 * uploads positions, polls the others' positions and actions, forwards the panic, asks the call bridge to
 * connect a call, and the panic ends for everyone when one of them closes it.
 */
package covenet.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import covenet.server.AppServer.Reply;
import covenet.server.AppServer.Req;
import covenet.server.Users.User;

import static covenet.server.AppServer.map;

final class Panics {

    /** Radius (km) in which users with a known position are asked to help (PANIC_GET_LOCATION_MESSAGE). */
    static final double NEARBY_KM = 5;

    static final class Panic {
        long id;
        String code;
        String needyId;
        String created;
        double latitude, longitude;
        boolean active = true;
        String rescueStatus = "";
        String rescuedBy = "";
        String shareToken;
        /** Participant user id to relation: NM guardian, NA clover or helper, SL second level, TN forwarded. */
        final Map<String, String> relation = new LinkedHashMap<>();
        final Map<String, Integer> willing = new HashMap<>();
        final List<Map<String, Object>> actions = new ArrayList<>();
        /** Where responders' phones saw the needy's Bluetooth devices (panic/nearByDevice). */
        final List<Sighting> sightings = new ArrayList<>();
    }

    /** A nearby-device report that saw the needy's devices: where it was made, the strongest signal (dBm). */
    static final class Sighting {
        String latitude, longitude;
        int signal;
        List<Object> devices;
    }

    /** A user's last uploaded position. */
    static final class Position {
        double latitude, longitude;
        String at;
    }

    private final AppServer srv;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private int nextAgencyId = 1;
    private final Map<String, Panic> byCode = new LinkedHashMap<>();
    private final Map<String, Position> positions = new HashMap<>();
    private final List<Map<String, Object>> agencies = new ArrayList<>();
    final Map<String, List<String>> callOutbox = new HashMap<>();

    Panics(AppServer srv) {
        this.srv = srv;
    }

    int addAgency(String fullName, String phone, String logoUrl) {
        int id = nextAgencyId++;
        agencies.add(map("agencyId", id, "fullName", fullName, "logoUrl", logoUrl == null ? "" : logoUrl,
                "phoneNumber", phone));
        return id;
    }

    int livesSaved(String userId) {
        int n = 0;
        for (Panic p : byCode.values()) {
            if (!p.active && "RESCUED".equals(p.rescueStatus) && userId.equals(p.rescuedBy) && !userId.equals(p.needyId)) n++;
        }
        return n;
    }

    private Map<String, Object> alert(Panic p) {
        User needy = srv.users.find(p.needyId);
        return map("needyName", needy.name, "needyID", needy.id, "latitude", String.valueOf(p.latitude),
                "longitude", String.valueOf(p.longitude), "panicCode", p.code, "needyDpUrl", srv.users.dpUrl(needy),
                "needyPictureUrl", srv.users.dpUrl(needy), "isTestMode", 0);
    }

    private void join(Panic p, User u, String relation, String pushType) {
        if (u == null || u.id.equals(p.needyId) || p.relation.containsKey(u.id)) return;
        p.relation.put(u.id, relation);
        if (pushType != null) srv.push(u.id, pushType, alert(p));
    }

    /** A user raises a panic at a position (createPanic); a second call while one is active returns it. */
    Panic raise(User needy, double latitude, double longitude) {
        for (Panic p : byCode.values()) {
            if (p.active && p.needyId.equals(needy.id)) return p;
        }
        Panic p = new Panic();
        p.id = nextId++;
        p.code = "PNC-" + p.id;
        p.needyId = needy.id;
        p.created = AppServer.now();
        p.latitude = latitude;
        p.longitude = longitude;
        byCode.put(p.code, p);
        move(needy.id, latitude, longitude);
        for (User g : srv.safety.accepted(needy.id, true)) join(p, g, "NM", "PANIC_ALERT_MESSAGE");
        for (User c : srv.safety.accepted(needy.id, false)) join(p, c, "NA", "PANIC_ALERT_MESSAGE");
        for (User s : srv.safety.secondLevelUsers(needy.id)) join(p, s, "SL", "PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL");
        for (Map.Entry<String, Position> e : positions.entrySet()) {
            String id = e.getKey();
            if (id.equals(needy.id) || p.relation.containsKey(id) || srv.users.find(id) == null) continue;
            if (km(latitude, longitude, e.getValue().latitude, e.getValue().longitude) <= NEARBY_KM) {
                srv.push(id, "PANIC_GET_LOCATION_MESSAGE", map("panicCode", p.code,
                        "maxRadius", String.valueOf((int) NEARBY_KM), "latitude", String.valueOf(latitude),
                        "longitude", String.valueOf(longitude)));
            }
        }
        return p;
    }

    /** POST createPanic/{userId} {latitude, longitude}. */
    Reply create(Req r, String userId) {
        User needy = srv.users.find(userId);
        if (needy == null) {
            return srv.error("Unknown user");
        }
        try {
            Panic p = raise(needy, Double.parseDouble(r.str("latitude", "lat")), Double.parseDouble(r.str("longitude", "lng")));
            return srv.ok(map("panicCode", p.code, "userId", needy.id, "dateCreated", p.created), "Panic raised");
        } catch (RuntimeException e) {
            return srv.error("Invalid location");
        }
    }

    private void move(String userId, double latitude, double longitude) {
        Position pos = new Position();
        pos.latitude = latitude;
        pos.longitude = longitude;
        pos.at = AppServer.now();
        positions.put(userId, pos);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Why a panic code no longer answers: "... was rescued by ..." or "... is not active". */
    private String ended(String code) {
        Panic p = code == null ? null : byCode.get(code);
        if (p != null && "RESCUED".equals(p.rescueStatus)) {
            return srv.users.nameOf(p.needyId) + " was rescued by " + srv.users.nameOf(p.rescuedBy);
        }
        return "Panic " + code + " is not active";
    }

    private Panic active(String code) {
        Panic p = code == null ? null : byCode.get(code);
        return p != null && p.active ? p : null;
    }

    /** POST updatelocation {userID, panicCode, latitude, longitude}. */
    Reply updateLocation(Req r) {
        User u = srv.users.find(r.str("userID", "userId"));
        if (u == null) {
            return srv.error("Unknown user");
        }
        double lat, lng;
        try {
            lat = Double.parseDouble(r.str("latitude"));
            lng = Double.parseDouble(r.str("longitude"));
        } catch (RuntimeException e) {
            return srv.error("Invalid location");
        }
        move(u.id, lat, lng);
        String code = r.str("panicCode");
        if (code != null && !code.isEmpty()) {
            Panic p = active(code);
            if (p == null) {
                return srv.error(ended(code));
            }
            if (u.id.equals(p.needyId)) {
                p.latitude = lat;
                p.longitude = lng;
            } else {
                join(p, u, "NA", null);
            }
        }
        return srv.ok(null, "Location updated");
    }

    /** POST getalllocation {panicCode, userID}: the needy and every participant's last position. */
    Reply allLocations(Req r) {
        String code = r.str("panicCode");
        Panic p = active(code);
        if (p == null) {
            return srv.error(ended(code));
        }
        User needy = srv.users.find(p.needyId);
        Map<String, Object> master = map("id", String.valueOf(p.id), "panicCode", p.code, "userId", p.needyId,
                "dateCreated", p.created, "latitude", String.valueOf(p.latitude), "longitude", String.valueOf(p.longitude),
                "messagesAboutNeedy", "", "panicSeen", "", "rescuedBy", "", "panicUser", srv.users.json(needy),
                "nearByDeviceDetails", nearBy(p, needy));
        List<Sighting> sightings = sorted(p);
        if (!sightings.isEmpty()) {
            master.put("approxLatitude", sightings.get(0).latitude);
            master.put("approxLongitude", sightings.get(0).longitude);
        }
        List<Object> others = new ArrayList<>();
        for (Map.Entry<String, String> e : p.relation.entrySet()) {
            User u = srv.users.find(e.getKey());
            Position pos = positions.get(e.getKey());
            Integer willing = p.willing.get(e.getKey());
            if (u == null || pos == null || (willing != null && willing == SafetyNet.REJECT)) continue;
            others.add(map("userid", u.id, "id", u.id, "name", u.name, "mobileNumber", u.phone,
                    "dpUrl", srv.users.dpUrl(u), "latitude", String.valueOf(pos.latitude),
                    "longitude", String.valueOf(pos.longitude), "locatedon", pos.at, "needyid", p.needyId,
                    "paniccode", p.code, "willing_to_help", willing == null ? 0 : willing,
                    "relationstatus", e.getValue(), "messagesAboutUser", ""));
        }
        return srv.ok(map("panicMasterData", master, "otherUserData", others));
    }

    /**
     * POST panic/nearByDevice {panicCode, latitude, longitude, deviceDetails:[{macAddress, signalStrength, ...}]}: the
     * Bluetooth devices a responder's phone saw where it is. Those that are the needy's (the phone's Bluetooth
     * address, or the Clove device's) place the needy near that position.
     */
    Reply nearByDevices(Req r) {
        Panic p = active(r.str("panicCode"));
        if (p == null) {
            return srv.error(ended(r.str("panicCode")));
        }
        User needy = srv.users.find(p.needyId);
        Sighting sighting = new Sighting();
        sighting.latitude = r.str("latitude");
        sighting.longitude = r.str("longitude");
        sighting.signal = Integer.MIN_VALUE;
        sighting.devices = new ArrayList<>();
        for (JsonElement e : r.array("deviceDetails")) {
            JsonObject d = e.getAsJsonObject();
            String mac = Req.str(d, "macAddress");
            String type = mac == null || mac.isEmpty() ? null : mac.equalsIgnoreCase(needy.bleId) ? "PHONE"
                    : mac.equalsIgnoreCase(needy.cloveDeviceBleId) ? "CLOVE" : null;
            if (type == null) {
                continue;
            }
            int signal;
            try {
                signal = Integer.parseInt(Req.str(d, "signalStrength"));
            } catch (RuntimeException ex) {
                signal = -100;
            }
            sighting.signal = Math.max(sighting.signal, signal);
            sighting.devices.add(map("signalStrength", String.valueOf(signal), "userDeviceType", type,
                    "deviceType", Req.str(d, "deviceType"), "deviceName", Req.str(d, "deviceName"),
                    "manufactureInfo", Req.str(d, "manufactureInfo"), "isUserDevice", true));
        }
        if (sighting.devices.isEmpty() || sighting.latitude == null || sighting.longitude == null) {
            return srv.ok(map("needyDevicesSeen", 0), "No device of the needy seen");
        }
        p.sightings.add(sighting);
        return srv.ok(map("needyDevicesSeen", sighting.devices.size()), "Devices recorded");
    }

    /** The sightings, strongest signal first. */
    private static List<Sighting> sorted(Panic p) {
        List<Sighting> list = new ArrayList<>(p.sightings);
        Collections.sort(list, new Comparator<Sighting>() {
            public int compare(Sighting a, Sighting b) {
                return Integer.compare(b.signal, a.signal);
            }
        });
        return list;
    }

    /**
     * One entry per sighting, strongest first (priority 1): the needy, where the devices were seen, and an estimate of
     * how far (metres) from there, from the signal strength (-59 dBm at 1 m, free space).
     */
    private List<Object> nearBy(Panic p, User needy) {
        List<Object> out = new ArrayList<>();
        int priority = 1;
        for (Sighting s : sorted(p)) {
            long metres = Math.max(1, Math.round(Math.pow(10, (-59 - s.signal) / 20.0)));
            out.add(map("userDetails", map("name", needy.name, "mobileNumber", needy.phone, "dpUrl", srv.users.dpUrl(needy),
                    "priority", String.valueOf(priority++), "latitude", s.latitude, "longitude", s.longitude,
                    "distance", String.valueOf(metres)), "devices", s.devices));
        }
        return out;
    }

    /** POST getShareUrl {panicCode}: a link anyone can open to follow the needy. */
    Reply shareUrl(Req r) {
        Panic p = active(r.str("panicCode"));
        if (p == null) {
            return srv.error(ended(r.str("panicCode")));
        }
        if (p.shareToken == null) {
            p.shareToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        }
        return srv.ok(map("accessUrl", srv.baseUrl() + "p/" + p.shareToken, "access_key", p.shareToken));
    }

    /** GET p/{token}: the shared page. */
    Reply sharedPage(String token) {
        for (Panic p : byCode.values()) {
            if (token.equals(p.shareToken)) {
                String name = AppServer.html(srv.users.nameOf(p.needyId));
                String where = p.latitude + "," + p.longitude;
                return srv.page("<html><body><h2>" + name + (p.active ? " needs help" : ": panic ended") + "</h2>"
                        + "<p>Last known position: <a href=\"https://maps.google.com/maps?q=" + where + "\">" + where
                        + "</a></p>" + (p.active ? "" : "<p>" + AppServer.html(ended(p.code)) + "</p>")
                        + "</body></html>");
            }
        }
        return srv.fail(404, "Unknown link");
    }

    /**
     * POST phoneCall {callingUserId, receivingUserId, panicCode?}: the call bridge connects the two numbers,
     * unless one is on the DND register (the app then dials directly).
     */
    Reply phoneCall(Req r) {
        User from = srv.users.find(r.str("callingUserId"));
        User to = srv.users.find(r.str("receivingUserId"));
        if (from == null || to == null) {
            return srv.error("Unknown user");
        }
        for (User u : new User[]{from, to}) {
            String dnd = srv.users.dndByPhone.get(u.phone);
            if (dnd != null && !dnd.equalsIgnoreCase("WHITELIST")) {
                return srv.error("The call cannot be connected to " + u.phone + " as per TRAI NDNC regulations");
            }
        }
        List<String> calls = callOutbox.get(from.phone);
        if (calls == null) {
            calls = new ArrayList<>();
            callOutbox.put(from.phone, calls);
        }
        calls.add(to.phone);
        return srv.ok(map("callingNumber", from.phone, "receivingNumber", to.phone), "Connecting the call");
    }

    /** POST forwardpanicticket {panicCode, toUserID:[..]|"..", formUserID}. */
    Reply forward(Req r) {
        Panic p = active(r.str("panicCode"));
        if (p == null) {
            return srv.error(ended(r.str("panicCode")));
        }
        List<Object> sent = new ArrayList<>();
        for (String id : r.list("toUserID")) {
            User u = srv.users.find(id);
            if (u == null || u.id.equals(p.needyId) || "NM".equals(p.relation.get(u.id))) continue;
            p.relation.put(u.id, "TN");
            srv.push(u.id, "PANIC_ALERT_MESSAGE", alert(p));
            sent.add(u.id);
        }
        return srv.ok(sent, "Panic forwarded to " + sent.size() + " user(s)");
    }

    /** GET panic/{code}/securityAgency. */
    Reply agencies() {
        return srv.ok(new ArrayList<>(agencies));
    }

    /** POST deletepanicscenario {userID, panicCode, rescueStatus}: closes the panic for everyone. */
    Reply close(Req r) {
        String code = r.str("panicCode");
        Panic p = active(code);
        User by = srv.users.find(r.str("userID", "userId"));
        if (p == null) {
            return srv.error(ended(code));
        }
        if (by == null || !(by.id.equals(p.needyId) || p.relation.containsKey(by.id))) {
            return srv.error("Not a participant of " + code);
        }
        String status = r.str("rescueStatus");
        p.active = false;
        p.rescueStatus = status == null ? "" : status;
        p.rescuedBy = by.id;
        String message = "RESCUED".equals(p.rescueStatus) ? ended(code)
                : srv.users.nameOf(p.needyId) + "'s panic was closed by " + by.name
                + ("FALSE_ALARM".equals(p.rescueStatus) ? " as a false alarm" : "");
        srv.push(p.needyId, "PANIC_END_MESSAGE", map("panicCode", code, "message", message));
        for (String id : p.relation.keySet()) {
            srv.push(id, "PANIC_END_MESSAGE", map("panicCode", code, "message", message));
        }
        return srv.ok(null, message);
    }

    /** POST guardianActionDuringPanic {userID, panicCode, action}. */
    Reply addAction(Req r) {
        Panic p = active(r.str("panicCode"));
        User u = srv.users.find(r.str("userID", "userId"));
        String action = r.str("action");
        if (p == null) {
            return srv.error(ended(r.str("panicCode")));
        }
        if (u == null || action == null || action.isEmpty()) {
            return srv.error("Invalid action");
        }
        Map<String, Object> entry = map("actionTaken", action, "name", u.name, "userId", u.id,
                "actionTakenOn", AppServer.now(), "panicCode", p.code);
        p.actions.add(entry);
        return srv.ok(entry, "Action recorded");
    }

    /** POST getActionsByGuardians {guardianUserID, panicCode}: the panic's actions, oldest first. */
    Reply actions(Req r) {
        Panic p = byCode.get(r.str("panicCode"));
        return p == null ? srv.error(ended(r.str("panicCode"))) : srv.ok(new ArrayList<>(p.actions));
    }

    /** POST cloveUserAcceptsToHelp {cloveNetUserId, panicCode, acceptStatus}: a nearby user will (1) or won't (2) help. */
    Reply willingToHelp(Req r) {
        Panic p = active(r.str("panicCode"));
        User u = srv.users.find(r.str("cloveNetUserId"));
        if (p == null) {
            return srv.error(ended(r.str("panicCode")));
        }
        int status;
        try {
            status = Integer.parseInt(r.str("acceptStatus"));
        } catch (RuntimeException e) {
            status = -1;
        }
        if (u == null || (status != SafetyNet.ACCEPT && status != SafetyNet.REJECT)) {
            return srv.error("Invalid answer");
        }
        join(p, u, "NA", null);
        p.willing.put(u.id, status);
        return srv.ok(null, "Response recorded");
    }

    void userRemoved(User u) {
        positions.remove(u.id);
        for (Panic p : byCode.values()) {
            p.relation.remove(u.id);
            p.willing.remove(u.id);
            if (p.active && p.needyId.equals(u.id)) {
                p.active = false;
                for (String id : p.relation.keySet()) {
                    srv.push(id, "PANIC_END_MESSAGE", map("panicCode", p.code, "message", ended(p.code)));
                }
            }
        }
    }
}
