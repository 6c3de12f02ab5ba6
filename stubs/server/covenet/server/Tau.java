/*
 * Stand-in replacement of the app's server (written from the app's calls): "Thinking About You". A user
 * configures a special one (a connection to a phone number) that the other user accepts or rejects, then
 * sends them thinking-about-you messages that both see in their logs and that the recipient can smile back to.
 */
package covenet.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import covenet.server.AppServer.Reply;
import covenet.server.AppServer.Req;
import covenet.server.Users.User;

import static covenet.server.AppServer.map;
import static covenet.server.AppServer.num;

final class Tau {

    static final class Connection {
        int id;
        String senderId;
        String recipientPhone;
        String recipientName;
        boolean shareLocation;
        boolean current;
        String requestStatus = "PENDING";
        String lastInvitedDate;
    }

    static final class Log {
        int id;
        String senderId;
        String recipientId;
        String text;
        String location;
        String sentDate;
        String smileText;
        String repliedDate;
        final Set<String> hiddenFor = new HashSet<>();
    }

    private final AppServer srv;
    private int nextConnectionId = 1, nextLogId = 1;
    private final List<Connection> connections = new ArrayList<>();
    private final List<Log> logs = new ArrayList<>();

    Tau(AppServer srv) {
        this.srv = srv;
    }

    private User recipient(Connection c) {
        return srv.users.byPhone(c.recipientPhone);
    }

    private boolean involves(Connection c, String userId) {
        User r = recipient(c);
        return c.senderId.equals(userId) || (r != null && r.id.equals(userId));
    }

    private Connection byId(String id) {
        for (Connection c : connections) {
            if (String.valueOf(c.id).equals(id)) return c;
        }
        return null;
    }

    boolean hasConnection(String userId) {
        for (Connection c : connections) {
            if (involves(c, userId)) return true;
        }
        return false;
    }

    /** A connection as TAUConnectionModel reads it. */
    private Map<String, Object> json(Connection c) {
        User s = srv.users.find(c.senderId);
        User r = recipient(c);
        boolean accepted = c.requestStatus.equals("ACCEPTED");
        return map("connectionId", c.id, "senderUserId", num(c.senderId), "senderUserName", s.name,
                "senderUserMobileNumber", s.phone, "senderUserDpUrl", srv.users.dpUrl(s),
                "recipientUserId", r == null ? 0 : num(r.id), "recipientName", c.recipientName,
                "recipientUserName", r == null ? c.recipientName : r.name, "recipientMobileNumber", c.recipientPhone,
                "recipientUserDpUrl", srv.users.dpUrl(r), "shareLocation", c.shareLocation, "accepted", accepted,
                "rejected", c.requestStatus.equals("REJECTED"), "deleted", false, "current", c.current,
                "requestStatus", c.requestStatus, "connectionStatus", accepted ? "CONNECTED" : "DISCONNECTED",
                "lastInvitedDate", c.lastInvitedDate);
    }

    /** POST thinkingAboutYou/config {recipientName, recipientMobileNumber, shareLocation, makeCurrentConfig}. */
    Reply config(Req r, String me) {
        User sender = srv.users.find(me);
        String phone = r.str("recipientMobileNumber");
        if (sender == null || phone == null || phone.isEmpty() || phone.equals(sender.phone)) {
            return srv.error(sender == null ? "Unknown user" : "Invalid recipient");
        }
        Connection c = null;
        for (Connection x : connections) {
            if (x.senderId.equals(me) && x.recipientPhone.equals(phone)) c = x;
        }
        boolean isNew = c == null || c.requestStatus.equals("REJECTED");
        if (c == null) {
            c = new Connection();
            c.id = nextConnectionId++;
            c.senderId = me;
            c.recipientPhone = phone;
            connections.add(c);
        }
        String name = r.str("recipientName");
        c.recipientName = name == null ? "" : name;
        c.shareLocation = "true".equals(r.str("shareLocation"));
        if (!"false".equals(r.str("makeCurrentConfig"))) {
            for (Connection x : connections) {
                if (x.senderId.equals(me)) x.current = x == c;
            }
        }
        if (isNew) {
            c.requestStatus = "PENDING";
            c.lastInvitedDate = AppServer.now();
            User to = recipient(c);
            if (to != null) {
                srv.push(to.id, "TAU_NEW_REQUEST_MESSAGE", map("senderUserId", me, "senderUserName", sender.name,
                        "message", sender.name + " wants to connect with you", "title", "Thinking about you",
                        "requestStatus", c.requestStatus, "connectionId", String.valueOf(c.id)));
            }
        }
        return srv.ok(json(c), "Connection saved");
    }

    /** GET thinkingAboutYou/connection: every connection the caller sends or receives. */
    Reply connections(String me) {
        if (srv.users.find(me) == null) {
            return srv.error("Unknown user");
        }
        List<Object> out = new ArrayList<>();
        for (Connection c : connections) {
            if (involves(c, me)) out.add(json(c));
        }
        return srv.ok(map("connections", out));
    }

    /** GET thinkingAboutYou/connection/{id}/{accept|reject}: the recipient answers; 404 if there is no such request. */
    Reply answer(String me, String id, String action) {
        Connection c = byId(id);
        User r = c == null ? null : recipient(c);
        if (r == null || !r.id.equals(me) || !(action.equalsIgnoreCase("accept") || action.equalsIgnoreCase("reject"))) {
            return srv.fail(404, "No such connection request");
        }
        c.requestStatus = action.equalsIgnoreCase("accept") ? "ACCEPTED" : "REJECTED";
        srv.push(c.senderId, "THINKINGABOUTYOU_ACCEPT_REJECT_MESSAGE", map("recipientName", c.recipientName,
                "message", r.name + (c.requestStatus.equals("ACCEPTED") ? " accepted" : " declined")
                        + " your request", "requestStatus", c.requestStatus, "recipientUserName", r.name,
                "recipientUserId", r.id));
        return srv.ok(json(c), "Request " + c.requestStatus.toLowerCase());
    }

    /** DELETE thinkingAboutYou/connection/{id}: either side ends the connection. */
    Reply deleteConnection(String me, String id) {
        Connection c = byId(id);
        if (c == null || !involves(c, me)) {
            return srv.fail(404, "No such connection");
        }
        connections.remove(c);
        return srv.ok(null, "Connection removed");
    }

    /**
     * POST thinkingAboutYou {location?, latitude?, longitude?, text?}: a message to the recipient of the
     * caller's current, accepted connection, with the location the caller shares.
     */
    Reply send(Req r, String me) {
        User sender = srv.users.find(me);
        Connection c = null;
        for (Connection x : connections) {
            if (x.senderId.equals(me) && x.current) c = x;
        }
        User to = c == null ? null : recipient(c);
        if (sender == null || to == null || !c.requestStatus.equals("ACCEPTED")) {
            return srv.error("No accepted special one to send to");
        }
        String text = r.str("text");
        // The app sends latitude/longitude even when the user does not share the location: only "location",
        // which it leaves empty then, is shown.
        String location = r.str("location");
        Log l = new Log();
        l.id = nextLogId++;
        l.senderId = me;
        l.recipientId = to.id;
        l.text = text == null || text.isEmpty() ? sender.name + " is thinking about you" : text;
        l.location = c.shareLocation && location != null ? location : "";
        l.sentDate = AppServer.now();
        logs.add(l);
        srv.push(to.id, "THINKING_ABOUT_YOU", map("text", l.text, "senderName", sender.name, "sentDate", l.sentDate));
        return srv.ok(json(l, me), "Message sent to " + to.name);
    }

    /** A log entry as ThinkingAboutYouLog.LogsBean reads it, from the viewer's side (messageType 0 = sent). */
    private Map<String, Object> json(Log l, String viewer) {
        User s = srv.users.find(l.senderId);
        User r = srv.users.find(l.recipientId);
        return map("thinkingAboutYouLogId", l.id,
                "thinkingAboutYouMessage", map("senderName", s == null ? "" : s.name, "senderUserId", num(l.senderId),
                        "recipientName", r == null ? "" : r.name, "recipientUserId", num(l.recipientId),
                        "text", l.text, "location", l.location, "sentDate", l.sentDate,
                        "senderDpUrl", srv.users.dpUrl(s), "recipientDpUrl", srv.users.dpUrl(r),
                        "messageType", l.senderId.equals(viewer) ? 0 : 1, "isSmiledBack", l.smileText != null),
                "smileBackMessage", l.smileText == null ? null : map("text", l.smileText, "repliedDate", l.repliedDate));
    }

    /** GET thinkingAboutYou/log: messages the caller sent or received, oldest first. */
    Reply logs(String me) {
        if (srv.users.find(me) == null) {
            return srv.error("Unknown user");
        }
        List<Object> out = new ArrayList<>();
        for (Log l : logs) {
            if ((l.senderId.equals(me) || l.recipientId.equals(me)) && !l.hiddenFor.contains(me)) out.add(json(l, me));
        }
        return srv.ok(map("logs", out));
    }

    /** DELETE thinkingAboutYou/log/{id} and thinkingAboutYou/log/all: removed from the caller's log only. */
    Reply deleteLog(String me, String id) {
        int n = 0;
        for (Log l : logs) {
            if ((l.senderId.equals(me) || l.recipientId.equals(me))
                    && (id.equals("all") || String.valueOf(l.id).equals(id)) && l.hiddenFor.add(me)) n++;
        }
        return n == 0 && !id.equals("all") ? srv.error("No such log entry") : srv.ok(null, n + " removed");
    }

    /** GET thinkingAboutYou/{logId}/smileBack: the recipient smiles back to the sender. */
    Reply smileBack(String me, String logId) {
        for (Log l : logs) {
            if (String.valueOf(l.id).equals(logId) && l.recipientId.equals(me)) {
                if (l.smileText == null) {
                    l.smileText = "\uD83D\uDE42";
                    l.repliedDate = AppServer.now();
                    srv.push(l.senderId, "SMILE_BACK", map("text", l.smileText, "senderName", srv.users.nameOf(me),
                            "sentDate", l.repliedDate));
                }
                return srv.ok(json(l, me), "Smiled back");
            }
        }
        return srv.error("No such message to you");
    }

    /** Pending requests to a number before it signed in (getWhoAllInvitedMe). */
    List<Object> pendingFor(String phone) {
        List<Object> out = new ArrayList<>();
        for (Connection c : connections) {
            if (c.recipientPhone.equals(phone) && c.requestStatus.equals("PENDING")) {
                User s = srv.users.find(c.senderId);
                out.add(map("senderName", s.name, "senderMobileNumber", s.phone, "senderUserId", num(s.id)));
            }
        }
        return out;
    }

    void userRemoved(User u) {
        for (Iterator<Connection> it = connections.iterator(); it.hasNext(); ) {
            Connection c = it.next();
            if (c.senderId.equals(u.id)) {
                it.remove();
            } else if (c.recipientPhone.equals(u.phone)) {
                c.requestStatus = "PENDING";
            }
        }
        for (Iterator<Log> it = logs.iterator(); it.hasNext(); ) {
            Log l = it.next();
            if (l.senderId.equals(u.id) || l.recipientId.equals(u.id)) it.remove();
        }
    }

    void phoneChanged(String oldPhone, String newPhone) {
        for (Connection c : connections) {
            if (c.recipientPhone.equals(oldPhone)) c.recipientPhone = newPhone;
        }
    }
}
