/*
 * Stand-in replacement of the app's server (written from the app's calls): fitness. Each user keeps a body
 * config, goals and daily step logs; users invite each other as buddies by phone number, see their buddies'
 * goals and progress, and cheer them.
 */
package covenet.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import covenet.server.AppServer.Reply;
import covenet.server.AppServer.Req;
import covenet.server.Users.User;

import static covenet.server.AppServer.map;
import static covenet.server.AppServer.num;

final class Fitness {

    static final String DEFAULT_HEIGHT = "165", DEFAULT_WEIGHT = "60", DEFAULT_WALK_STRIDE = "70",
            DEFAULT_RUN_STRIDE = "90";

    static final class Config {
        String height = DEFAULT_HEIGHT, weight = DEFAULT_WEIGHT;
        String walkingStride = DEFAULT_WALK_STRIDE, runningStride = DEFAULT_RUN_STRIDE;
    }

    static final class Goal {
        int id;
        String userId;
        String activityType;
        String baseUnit;
        int target;
        int targetedDays;
        String startDate;
        String created;
        String modified;
    }

    static final class DayLog {
        String date;
        String activityId;
        String activityType;
        String baseUnit;
        int steps;
        int target;
        double calories;
        double km;
        String modified;
    }

    static final class Request {
        int id;
        String fromId;
        String toPhone;
        String toName;
        String status = "PENDING";
        String lastInvitedDate;
    }

    static final class Buddies {
        int id;
        int requestId;
        String a, b;
    }

    private final AppServer srv;
    private int nextGoalId = 1, nextRequestId = 1, nextBuddiesId = 1;
    private final Map<String, Config> configs = new HashMap<>();
    private final List<Goal> goals = new ArrayList<>();
    private final Map<String, TreeMap<String, DayLog>> logs = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Buddies> buddies = new ArrayList<>();

    Fitness(AppServer srv) {
        this.srv = srv;
    }

    Reply route(Req r) {
        if (r.is("GET", "fitness/config")) return defaults();
        // the user is the x-clove-user-id header; fitness/summary from sign-up carries only the auth token
        User me = srv.users.find(r.header("x-clove-user-id"));
        if (me == null && r.is("GET", "fitness/summary")) {
            String phone = srv.users.authPhone(r);
            if (phone == null && r.header("x-clove-auth-token") != null) return srv.users.invalidOtp();
            if (phone != null) return summary(srv.users.byPhone(phone));
        }
        if (me == null) return srv.error("Unknown user");
        if (r.is("GET", "fitness/summary")) return summary(me);
        if (r.is("POST", "fitness/config")) return saveConfig(r, me);
        if (r.is("GET", "fitness/goal")) return goals(me, r.query.get("activityTypes"));
        if (r.is("POST", "fitness/goal")) return saveGoal(r, me, null);
        if (r.is("PUT", "fitness/goal/*")) return saveGoal(r, me, r.seg[2]);
        if (r.is("POST", "fitness/goal/*/cheer")) return cheer(r, me, r.seg[2]);
        if (r.is("GET", "fitness/log")) return history(me, r.query.get("fromDate"), r.query.get("toDate"), r.query.get("activityTypes"));
        if (r.is("POST", "fitness/log")) return upload(r, me);
        if (r.is("GET", "fitness/buddy/goal")) return buddyGoals(me, r.query.get("activityTypes"));
        if (r.is("GET", "fitness/buddy/request") || r.is("GET", "fitness/buddy")) return lists(me);
        if (r.is("POST", "fitness/buddy/request")) return invite(r, me);
        if (r.is("GET", "fitness/buddy/request/*/*")) return answer(me, r.seg[3], r.seg[4]);
        if (r.is("DELETE", "fitness/buddy/request/*")) return cancel(me, r.seg[3]);
        if (r.is("DELETE", "fitness/buddy/*")) return unfriend(me, r.seg[2]);
        return null;
    }

    private Config config(String userId) {
        Config c = configs.get(userId);
        if (c == null) {
            c = new Config();
            configs.put(userId, c);
        }
        return c;
    }

    boolean hasGoal(String userId) {
        for (Goal g : goals) {
            if (g.userId.equals(userId)) return true;
        }
        return false;
    }

    /** GET fitness/config: the server's formulas' defaults. */
    private Reply defaults() {
        return srv.ok(map("caloriesFormula", "steps * weight * 0.0005", "distanceFormula", "steps * stride / 100000",
                "walkingStrideLengthFormula", "height * 0.415", "runningStrideLengthFormula", "height * 0.65",
                "defaultWalkingStrideLength", DEFAULT_WALK_STRIDE, "defaultRunningStrideLength", DEFAULT_RUN_STRIDE,
                "walkingEnergyFormula", "steps * weight * 0.0005", "runningEnergyFormula", "steps * weight * 0.0007",
                "kmFormula", "steps * stride / 100000", "defaultHeight", DEFAULT_HEIGHT, "defaultWeight", DEFAULT_WEIGHT,
                "fitnessActivityBaseUnits", Arrays.asList("STEPS"), "fitnessActivityTypes", Arrays.asList("WALK")));
    }

    /** POST fitness/config {height, weight, walkingStrideLength?, runningStrideLength?}. */
    private Reply saveConfig(Req r, User me) {
        Config c = config(me.id);
        String v;
        if ((v = r.str("height")) != null) c.height = v;
        if ((v = r.str("weight")) != null) c.weight = v;
        if ((v = r.str("walkingStrideLength")) != null) c.walkingStride = v;
        if ((v = r.str("runningStrideLength")) != null) c.runningStride = v;
        return summary(me);
    }

    private Goal goal(String userId, String type) {
        for (Goal g : goals) {
            if (g.userId.equals(userId) && g.activityType.equalsIgnoreCase(type)) return g;
        }
        return null;
    }

    private Map<String, Object> json(Goal g) {
        return map("goalId", String.valueOf(g.id), "userId", g.userId, "activityType", g.activityType,
                "activityBaseUnit", g.baseUnit, "target", g.target, "targetedDays", g.targetedDays,
                "startDate", g.startDate, "createdDate", g.created, "modifiedDate", g.modified,
                "lastModifiedDate", g.modified);
    }

    /** GET fitness/summary: totals of the user's logs with their body config and WALK goal (defaults for nobody yet). */
    private Reply summary(User me) {
        Config c = me == null ? new Config() : config(me.id);
        long steps = 0;
        double km = 0, calories = 0;
        int days = 0, achieved = 0;
        TreeMap<String, DayLog> mine = me == null ? null : logs.get(me.id);
        if (mine != null) {
            for (DayLog d : mine.values()) {
                steps += d.steps;
                km += d.km;
                calories += d.calories;
                days++;
                if (d.target > 0 && d.steps >= d.target) achieved++;
            }
        }
        Goal g = me == null ? null : goal(me.id, "WALK");
        DayLog today = mine == null ? null : mine.get(AppServer.today());
        Map<String, Object> m = map("userId", me == null ? null : me.id, "name", me == null ? "" : me.name,
                "userName", me == null ? "" : me.name, "mobileNumber", me == null ? "" : me.phone,
                "dpUrl", srv.users.dpUrl(me), "height", c.height, "weight", c.weight,
                "walkingStrideLength", c.walkingStride, "runningStrideLength", c.runningStride,
                "totalSteps", steps, "totalKm", km, "totalCalories", calories, "targetedDays", days,
                "targetAchieved", achieved, "steps", today == null ? 0 : today.steps,
                "activityType", "WALK", "activityBaseUnit", "STEPS");
        if (g != null) {
            m.put("goalId", String.valueOf(g.id));
            m.put("target", g.target);
            m.put("startDate", g.startDate);
        }
        return srv.ok(m);
    }

    /** GET fitness/goal?activityTypes=WALK. */
    private Reply goals(User me, String types) {
        List<Object> out = new ArrayList<>();
        for (Goal g : goals) {
            if (g.userId.equals(me.id) && matches(types, g.activityType)) out.add(json(g));
        }
        return srv.ok(out);
    }

    private static boolean matches(String types, String type) {
        if (types == null || types.isEmpty()) return true;
        for (String t : types.split(",")) {
            if (t.trim().equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    /** POST fitness/goal {activityType, activityBaseUnit, targetedDays, target, startDate}; PUT fitness/goal/{id}. */
    private Reply saveGoal(Req r, User me, String id) {
        Goal g;
        if (id != null) {
            g = null;
            for (Goal x : goals) {
                if (String.valueOf(x.id).equals(id) && x.userId.equals(me.id)) g = x;
            }
            if (g == null) return srv.error("No such goal");
        } else {
            String type = r.str("activityType");
            type = type == null ? "WALK" : type.toUpperCase();
            g = goal(me.id, type);
            if (g == null) {
                g = new Goal();
                g.id = nextGoalId++;
                g.userId = me.id;
                g.activityType = type;
                g.baseUnit = "STEPS";
                g.targetedDays = 1;
                g.startDate = AppServer.today();
                g.created = AppServer.now();
                goals.add(g);
            }
        }
        try {
            String v;
            if ((v = r.str("target")) != null) g.target = (int) Double.parseDouble(v);
            if ((v = r.str("targetedDays")) != null) g.targetedDays = (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return srv.error("Invalid target");
        }
        String v;
        if ((v = r.str("activityBaseUnit")) != null) g.baseUnit = v;
        if ((v = r.str("startDate")) != null) g.startDate = v;
        g.modified = AppServer.now();
        return srv.ok(json(g), "Goal saved");
    }

    /** POST fitness/log {fitnessLogs:[FitnessData]}: one row per day, later uploads replace earlier ones. */
    private Reply upload(Req r, User me) {
        TreeMap<String, DayLog> mine = logs.get(me.id);
        if (mine == null) {
            mine = new TreeMap<>();
            logs.put(me.id, mine);
        }
        Config c = config(me.id);
        int n = 0;
        for (JsonElement e : r.array("fitnessLogs")) {
            JsonObject o = e.getAsJsonObject();
            String date = Req.str(o, "date", "createdDate", "startDate");
            if (date == null || date.length() < 10) continue;
            DayLog d = new DayLog();
            d.date = date.substring(0, 10);
            d.activityId = Req.str(o, "activityId");
            String type = Req.str(o, "activityType");
            d.activityType = type == null ? "WALK" : type;
            String unit = Req.str(o, "activityBaseUnit");
            d.baseUnit = unit == null ? "STEPS" : unit;
            d.steps = o.has("steps") ? o.get("steps").getAsInt() : 0;
            d.target = o.has("target") ? o.get("target").getAsInt() : 0;
            d.calories = o.has("calories") ? o.get("calories").getAsDouble() : 0;
            double km = o.has("kiloMeters") ? o.get("kiloMeters").getAsDouble() : 0;
            d.km = km > 0 ? km : d.steps * Double.parseDouble(c.walkingStride) / 100000.0;
            d.modified = AppServer.now();
            mine.put(d.date, d);
            n++;
        }
        return srv.ok(null, n + " day(s) saved");
    }

    private Map<String, Object> json(DayLog d, String userId) {
        return map("activityId", d.activityId, "date", d.date, "createdDate", d.date + "T00:00:00.000Z",
                "modifiedDate", d.modified, "lastModifiedDate", d.modified, "userId", userId,
                "activityType", d.activityType, "activityBaseUnit", d.baseUnit, "steps", d.steps, "value", d.steps,
                "target", d.target, "calories", d.calories, "kiloMeters", d.km, "totalKm", d.km,
                "targetAchieved", d.target > 0 && d.steps >= d.target ? 1 : 0);
    }

    /** GET fitness/log?fromDate&toDate&activityTypes: the user's days in the range, oldest first. */
    private Reply history(User me, String from, String to, String types) {
        List<Object> out = new ArrayList<>();
        TreeMap<String, DayLog> mine = logs.get(me.id);
        if (mine != null) {
            for (DayLog d : mine.values()) {
                if ((from == null || d.date.compareTo(from) >= 0) && (to == null || d.date.compareTo(to) <= 0)
                        && matches(types, d.activityType)) {
                    out.add(json(d, me.id));
                }
            }
        }
        return srv.ok(out);
    }

    // ---------------------------------------------------------------- buddies

    private User to(Request q) {
        return srv.users.byPhone(q.toPhone);
    }

    private List<User> buddiesOf(String userId) {
        List<User> out = new ArrayList<>();
        for (Buddies b : buddies) {
            User other = srv.users.find(b.a.equals(userId) ? b.b : b.b.equals(userId) ? b.a : null);
            if (other != null) out.add(other);
        }
        return out;
    }

    /** GET fitness/buddy/goal?activityTypes=WALK: each buddy with a goal, its target and today's progress. */
    private Reply buddyGoals(User me, String types) {
        List<Object> out = new ArrayList<>();
        for (User b : buddiesOf(me.id)) {
            List<Object> gl = new ArrayList<>();
            TreeMap<String, DayLog> theirs = logs.get(b.id);
            DayLog today = theirs == null ? null : theirs.get(AppServer.today());
            String last = theirs == null || theirs.isEmpty() ? null : theirs.lastEntry().getValue().modified;
            for (Goal g : goals) {
                if (!g.userId.equals(b.id) || !matches(types, g.activityType)) continue;
                gl.add(map("id", g.id, "type", g.activityType, "activityType", g.activityType, "target", g.target,
                        "achieved", today == null ? 0 : today.steps, "lastUpdated", last == null ? g.modified : last));
            }
            if (!gl.isEmpty()) {
                out.add(map("buddy", map("userId", b.id, "name", b.name, "imageUrl", srv.users.dpUrl(b)), "goals", gl));
            }
        }
        return srv.ok(map("buddiesGoals", out));
    }

    /** A request as FitnessCloverData reads it (name, mobileNumber, dpUrl, userId: the other side). */
    private Map<String, Object> json(Request q, String viewer) {
        User from = srv.users.find(q.fromId);
        User to = to(q);
        boolean sent = q.fromId.equals(viewer);
        String toName = to == null ? q.toName : to.name;
        return map("requestId", q.id, "fromUserId", num(q.fromId), "toUserId", to == null ? 0 : num(to.id),
                "fromUserName", from.name, "toUserName", toName, "toCloverName", q.toName,
                "fromUserMobileNumber", from.phone, "toUserMobileNumber", q.toPhone,
                "name", sent ? toName : from.name, "mobileNumber", sent ? q.toPhone : from.phone,
                "userId", sent ? (to == null ? 0 : num(to.id)) : num(from.id),
                "dpUrl", sent ? srv.users.dpUrl(to) : srv.users.dpUrl(from), "fromUserDpUrl", srv.users.dpUrl(from),
                "toUserDpUrl", srv.users.dpUrl(to), "gender", sent ? (to == null ? "" : to.gender) : from.gender,
                "requestStatus", q.status, "lastInvitedDate", q.lastInvitedDate, "id", 0, "buddyId", "",
                "inviteText", from.name + " invited you to be fitness buddies. Get the app: " + srv.misc.shareUrl(),
                "inviteLinkId", String.valueOf(q.id));
    }

    private Map<String, Object> json(Buddies b, String viewer) {
        User other = srv.users.find(b.a.equals(viewer) ? b.b : b.a);
        User me = srv.users.find(viewer);
        // "id" is the buddy's user id: the app unfriends with it and drops that sender's cheers
        return map("id", num(other.id), "requestId", b.requestId, "buddyId", other.id, "userId", num(other.id),
                "name", other.name, "mobileNumber", other.phone, "dpUrl", srv.users.dpUrl(other),
                "gender", other.gender, "fromUserId", num(viewer), "toUserId", num(other.id),
                "fromUserName", me.name, "toUserName", other.name, "toCloverName", other.name,
                "fromUserMobileNumber", me.phone, "toUserMobileNumber", other.phone, "requestStatus", "ACCEPTED",
                "fromUserDpUrl", srv.users.dpUrl(me), "toUserDpUrl", srv.users.dpUrl(other));
    }

    /** GET fitness/buddy/request and fitness/buddy: open requests sent and received, and accepted buddies. */
    private Reply lists(User me) {
        List<Object> open = new ArrayList<>();
        for (Request q : requests) {
            User to = to(q);
            boolean mine = q.fromId.equals(me.id) || (to != null && to.id.equals(me.id));
            if (mine && (q.status.equals("PENDING") || q.status.equals("REJECTED"))) open.add(json(q, me.id));
        }
        List<Object> accepted = new ArrayList<>();
        for (Buddies b : buddies) {
            if (b.a.equals(me.id) || b.b.equals(me.id)) accepted.add(json(b, me.id));
        }
        return srv.ok(map("buddyRequests", open, "fitnessBuddies", accepted));
    }

    /** POST fitness/buddy/request {clovers:[{name, mobileNumber}]}. */
    private Reply invite(Req r, User me) {
        for (JsonElement e : r.array("clovers")) {
            JsonObject o = e.getAsJsonObject();
            String phone = Req.str(o, "mobileNumber", "phoneNumber");
            if (phone == null || phone.isEmpty() || phone.equals(me.phone)) continue;
            User to = srv.users.byPhone(phone);
            if (to != null && buddiesOf(me.id).contains(to)) continue;
            Request q = null;
            for (Request x : requests) {
                if (x.fromId.equals(me.id) && x.toPhone.equals(phone) && !x.status.equals("ACCEPTED")) q = x;
            }
            if (q == null) {
                q = new Request();
                q.id = nextRequestId++;
                q.fromId = me.id;
                q.toPhone = phone;
                requests.add(q);
            }
            String name = Req.str(o, "name");
            q.toName = name == null ? "" : name;
            q.status = "PENDING";
            q.lastInvitedDate = AppServer.now();
            pushTo(to, me, "FITNESSBUDDY_NEW_REQUEST_MESSAGE", "PENDING", me.name + " wants to be your fitness buddy");
        }
        return lists(me);
    }

    private void pushTo(User to, User about, String type, String status, String message) {
        if (to != null) {
            srv.push(to.id, type, map("buddyUserId", about.id, "buddyUserName", about.name, "requestStatus", status,
                    "message", message));
        }
    }

    private Request request(String id) {
        for (Request q : requests) {
            if (String.valueOf(q.id).equals(id)) return q;
        }
        return null;
    }

    /** GET fitness/buddy/request/{id}/{accept|reject|reinvite}. */
    private Reply answer(User me, String id, String action) {
        Request q = request(id);
        if (q == null) {
            return srv.error("No such request");
        }
        User to = to(q);
        User from = srv.users.find(q.fromId);
        if (action.equalsIgnoreCase("reinvite") && q.fromId.equals(me.id) && !q.status.equals("ACCEPTED")) {
            q.status = "PENDING";
            q.lastInvitedDate = AppServer.now();
            pushTo(to, me, "FITNESSBUDDY_NEW_REQUEST_MESSAGE", "PENDING", me.name + " wants to be your fitness buddy");
            return srv.ok(json(q, me.id), "Invited again");
        }
        boolean accept = action.equalsIgnoreCase("accept");
        if (to != me || !q.status.equals("PENDING") || !(accept || action.equalsIgnoreCase("reject"))) {
            return srv.error("Cannot " + action + " this request");
        }
        q.status = accept ? "ACCEPTED" : "REJECTED";
        if (accept && !buddiesOf(me.id).contains(from)) {
            Buddies b = new Buddies();
            b.id = nextBuddiesId++;
            b.requestId = q.id;
            b.a = from.id;
            b.b = me.id;
            buddies.add(b);
        }
        pushTo(from, me, "FITNESSBUDDY_ACCEPT_REJECT_REQUEST_MESSAGE", q.status,
                me.name + (accept ? " accepted" : " declined") + " your buddy request");
        return srv.ok(json(q, me.id), "Request " + q.status.toLowerCase());
    }

    /** DELETE fitness/buddy/request/{id}: the sender withdraws a request. */
    private Reply cancel(User me, String id) {
        Request q = request(id);
        if (q == null || !q.fromId.equals(me.id) || q.status.equals("ACCEPTED")) {
            return srv.error("No such request");
        }
        q.status = "CANCELLED";
        Map<String, Object> data = json(q, me.id);
        requests.remove(q);
        return srv.ok(data, "Request cancelled");
    }

    /** DELETE fitness/buddy/{buddy's user id}: either buddy ends the pair. */
    private Reply unfriend(User me, String id) {
        for (Iterator<Buddies> it = buddies.iterator(); it.hasNext(); ) {
            Buddies b = it.next();
            if ((b.a.equals(me.id) && b.b.equals(id)) || (b.b.equals(me.id) && b.a.equals(id))) {
                Map<String, Object> data = json(b, me.id);
                data.put("requestStatus", "REMOVED");
                it.remove();
                pushTo(srv.users.find(b.a.equals(me.id) ? b.b : b.a), me, "FITNESSBUDDY_UNFRIEND_MESSAGE", "REMOVED",
                        me.name + " removed you as a fitness buddy");
                return srv.ok(data, "Buddy removed");
            }
        }
        return srv.error("No such buddy");
    }

    /** POST fitness/goal/{id}/cheer {type, message}: to the owner of a buddy's goal. */
    private Reply cheer(Req r, User me, String goalId) {
        Goal g = null;
        for (Goal x : goals) {
            if (String.valueOf(x.id).equals(goalId)) g = x;
        }
        User owner = g == null ? null : srv.users.find(g.userId);
        if (owner == null || !buddiesOf(me.id).contains(owner)) {
            return srv.error("Not a buddy's goal");
        }
        String type = r.str("type");
        String message = r.str("message");
        Map<String, Object> cheer = map("senderUserId", me.id, "senderUserName", me.name,
                "type", type == null ? "CHEER" : type.toUpperCase(), "message", message == null ? "" : message,
                "timeStamp", String.valueOf(System.currentTimeMillis()));
        srv.push(owner.id, "FITNESSBUDDY_CHEER_MESSAGE", cheer);
        return srv.ok(cheer, "Sent");
    }

    /** Pending buddy requests to a number before it signed in (getWhoAllInvitedMe). */
    List<Object> pendingFor(String phone) {
        List<Object> out = new ArrayList<>();
        for (Request q : requests) {
            if (q.toPhone.equals(phone) && q.status.equals("PENDING")) {
                User from = srv.users.find(q.fromId);
                out.add(map("fromUserName", from.name, "fromUserMobileNumber", from.phone, "fromUserId", num(from.id)));
            }
        }
        return out;
    }

    void userRemoved(User u) {
        configs.remove(u.id);
        logs.remove(u.id);
        for (Iterator<Goal> it = goals.iterator(); it.hasNext(); ) {
            if (it.next().userId.equals(u.id)) it.remove();
        }
        for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
            Request q = it.next();
            if (q.fromId.equals(u.id)) it.remove();
            else if (q.toPhone.equals(u.phone)) q.status = "PENDING";
        }
        for (Iterator<Buddies> it = buddies.iterator(); it.hasNext(); ) {
            Buddies b = it.next();
            if (b.a.equals(u.id) || b.b.equals(u.id)) it.remove();
        }
    }

    void phoneChanged(String oldPhone, String newPhone) {
        for (Request q : requests) {
            if (q.toPhone.equals(oldPhone)) q.toPhone = newPhone;
        }
    }
}
