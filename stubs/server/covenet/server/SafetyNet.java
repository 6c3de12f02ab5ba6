/*
 * Stand-in replacement of the app's server (written from the app's calls): the safety network. A user
 * nominates guardians and invites clovers (links to phone numbers, answered by the user who owns the number),
 * sees whom they are responsible for, the second level (invitees of their guardians), organisations
 * (angel networks) and the relation path between two users.
 */
package covenet.server;

import com.google.gson.JsonElement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import covenet.server.AppServer.Reply;
import covenet.server.AppServer.Req;
import covenet.server.Users.User;

import static covenet.server.AppServer.map;
import static covenet.server.AppServer.num;

final class SafetyNet {

    static final int NO_ACTION_YET = 0, ACCEPT = 1, REJECT = 2;

    /** A guardian nomination (nominee) or a clover invitation from an owner to a phone number. */
    static final class Link {
        long id;
        String ownerId;
        String phone;
        String name;
        boolean nominee;
        int acceptStatus;
        String created;
        String modified;
    }

    static final class Org {
        long id;
        String name;
        String logoUrl;
        boolean restricted;
        String created;
    }

    static final class Location {
        long id;
        long orgId;
        String address;
        String city;
        String phone;
        int volunteers;
    }

    private final AppServer srv;
    private long nextLinkId = 1, nextOrgId = 1, nextLocationId = 1, nextMembershipId = 1;
    final List<Link> links = new ArrayList<>();
    private final Map<String, Set<String>> secondLevelRemoved = new HashMap<>();
    private final Map<Long, Org> orgs = new LinkedHashMap<>();
    private final Map<Long, Location> locations = new LinkedHashMap<>();
    private final Map<String, Set<Long>> acceptedOrgs = new HashMap<>();
    private final Map<String, List<long[]>> memberships = new HashMap<>();

    SafetyNet(AppServer srv) {
        this.srv = srv;
    }

    User target(Link l) {
        return srv.users.byPhone(l.phone);
    }

    private List<Link> owned(String ownerId, boolean nominee) {
        List<Link> out = new ArrayList<>();
        for (Link l : links) {
            if (l.ownerId.equals(ownerId) && l.nominee == nominee) out.add(l);
        }
        return out;
    }

    private Link find(String ownerId, String phone, boolean nominee) {
        for (Link l : owned(ownerId, nominee)) {
            if (l.phone.equals(phone)) return l;
        }
        return null;
    }

    /** Registered users who accepted the owner's nominations (guardians) or invitations (clovers). */
    List<User> accepted(String ownerId, boolean nominee) {
        List<User> out = new ArrayList<>();
        for (Link l : owned(ownerId, nominee)) {
            User t = target(l);
            if (t != null && l.acceptStatus == ACCEPT) out.add(t);
        }
        return out;
    }

    /**
     * A link as MyNomineeModel and its subclasses read it. forTarget: the record is shown to the
     * nominee/invitee (responsibilities), so contactUser is the owner; else it is the nominee/invitee.
     */
    private Map<String, Object> json(Link l, boolean forTarget) {
        User owner = srv.users.find(l.ownerId);
        User t = target(l);
        Map<String, Object> creator = srv.users.json(owner);
        Map<String, Object> nomineeUser = srv.users.json(t);
        String name = t != null ? t.name : l.name;
        List<Link> mine = owned(l.ownerId, l.nominee);
        return map("nomineeId", l.id, "nomineeCloveUserId", t == null ? null : num(t.id),
                "nomineeContactNumber", l.phone, "nomineeName", name, "acceptStatus", l.acceptStatus,
                "isNominee", l.nominee ? 1 : 0, "isPrimaryNominee", l.nominee && mine.get(0) == l ? 1 : 0,
                "testMode", 0, "createdBy", num(l.ownerId), "status", 1, "dateCreated", l.created,
                "dateModified", l.modified, "inviteText", inviteText(owner, l.nominee),
                "creator", creator, "nomineeUser", nomineeUser, "name", name, "mobileNumber", l.phone,
                "inviter", creator, "user", creator, "contactUser", forTarget ? creator : nomineeUser,
                "inviteeId", t == null ? null : num(t.id), "inviteeUserId", t == null ? null : num(t.id));
    }

    private String inviteText(User owner, boolean nominee) {
        return (owner == null ? "Someone" : owner.name) + " added you as a " + (nominee ? "guardian" : "clover")
                + " in their safety net. Get the app: " + srv.misc.shareUrl();
    }

    private List<Object> list(String ownerId, boolean nominee) {
        List<Object> out = new ArrayList<>();
        for (Link l : owned(ownerId, nominee)) out.add(json(l, false));
        return out;
    }

    /** GET {id}/usernominees. */
    Reply nominees(String ownerId) {
        return srv.users.find(ownerId) == null ? srv.error("Unknown user") : srv.ok(list(ownerId, true));
    }

    /** GET {id}/userinvitee. */
    Reply invitees(String ownerId) {
        return srv.users.find(ownerId) == null ? srv.error("Unknown user") : srv.ok(list(ownerId, false));
    }

    /**
     * POST {id}/usernominees and POST invitePeople/{id} {contacts:[{name, phoneNumber, ...}]}: the full
     * selected set; new numbers are nominated/invited, numbers left out are dropped.
     */
    Reply setLinks(Req r, String ownerId, boolean nominee) {
        User owner = srv.users.find(ownerId);
        if (owner == null) {
            return srv.error("Unknown user");
        }
        Map<String, String> wanted = new LinkedHashMap<>();
        for (JsonElement e : r.array("contacts")) {
            if (!e.isJsonObject()) continue;
            String phone = Req.str(e.getAsJsonObject(), "phoneNumber", "mobileNumber", "e164Number", "number", "phone");
            if (phone == null || phone.isEmpty() || phone.equals(owner.phone)) continue;
            String name = Req.str(e.getAsJsonObject(), "name");
            wanted.put(phone.replaceAll("[\\s-]", ""), name == null ? "" : name);
        }
        for (Link l : owned(ownerId, nominee)) {
            if (!wanted.containsKey(l.phone)) drop(l);
        }
        for (Map.Entry<String, String> w : wanted.entrySet()) {
            Link l = find(ownerId, w.getKey(), nominee);
            if (l != null) continue;
            l = new Link();
            l.id = nextLinkId++;
            l.ownerId = ownerId;
            l.phone = w.getKey();
            l.name = w.getValue();
            l.nominee = nominee;
            l.acceptStatus = NO_ACTION_YET;
            l.created = AppServer.now();
            l.modified = l.created;
            links.add(l);
            User t = target(l);
            if (t != null) {
                if (nominee) {
                    srv.push(t.id, "YOU_WERE_NOMINATED_REMOVED_MESSAGE", map("cloveUserId", ownerId,
                            "cloveUserName", owner.name, "status", "NOMINATED", "title", "Guardian request",
                            "fullMessage", owner.name + " wants you as a guardian"));
                } else {
                    srv.push(t.id, "YOU_WERE_INVITED_REMOVED_MESSAGE", map("inviterUserId", ownerId,
                            "inviterName", owner.name, "title", "Safety net invitation",
                            "fullMessage", owner.name + " invited you to their safety net"));
                }
            }
        }
        return srv.ok(list(ownerId, nominee), nominee ? "Guardians saved" : "Invitations sent");
    }

    private void drop(Link l) {
        links.remove(l);
        User t = target(l);
        if (t != null && l.nominee) {
            String ownerName = srv.users.nameOf(l.ownerId);
            srv.push(t.id, "YOU_WERE_NOMINATED_REMOVED_MESSAGE", map("cloveUserId", l.ownerId,
                    "cloveUserName", ownerName, "status", "NOMINATION_REMOVED", "title", "Guardian removed",
                    "fullMessage", ownerName + " removed you as a guardian"));
        }
    }

    /** DELETE removeNominee/{id} (x-clove-mobileNumber) and removeInvitee/{id} (x-clovenet-mobileNumber). */
    Reply removeLink(String ownerId, String phone, boolean nominee) {
        Link l = phone == null ? null : find(ownerId, phone, nominee);
        if (l == null) {
            return srv.error("No such " + (nominee ? "guardian" : "invitee"));
        }
        drop(l);
        return srv.ok(list(ownerId, nominee), nominee ? "Guardian removed" : "Invitee removed");
    }

    /**
     * POST userNominationStatus {cloveUserId, nomineeId, acceptStatus} and userInvitationStatus
     * {inviterUserId, inviteeUserId, acceptStatus}: the nominee/invitee answers. The app sends every decline
     * to userInvitationStatus, nominations included, so each falls back to the other kind of link.
     */
    Reply answer(String ownerId, String answererId, String status, boolean nomination) {
        User owner = srv.users.find(ownerId);
        User me = srv.users.find(answererId);
        int st;
        try {
            st = Integer.parseInt(status);
        } catch (RuntimeException e) {
            st = -1;
        }
        if (owner == null || me == null || (st != ACCEPT && st != REJECT)) {
            return srv.error("Invalid answer");
        }
        Link l = find(ownerId, me.phone, nomination);
        if (l == null) {
            l = find(ownerId, me.phone, !nomination);
        }
        if (l == null) {
            return srv.error("No request from " + owner.name + " to " + me.name);
        }
        l.acceptStatus = st;
        l.modified = AppServer.now();
        String verb = st == ACCEPT ? "accepted" : "declined";
        if (l.nominee) {
            srv.push(ownerId, "NOMINEE_ACCEPT_REJECT_MESSAGE", map("nomineeUserId", me.id, "nomineeName", me.name,
                    "cloveUserId", ownerId, "status", String.valueOf(st), "title", "Guardian request " + verb,
                    "fullMessage", me.name + " " + verb + " to be your guardian"));
        } else {
            srv.push(ownerId, "INVITEE_ACCEPT_REJECT_MESSAGE", map("inviteeUserId", me.id, "inviteeName", me.name,
                    "cloveNetUserId", ownerId, "status", String.valueOf(st), "title", "Invitation " + verb,
                    "fullMessage", me.name + " " + verb + " your invitation"));
        }
        return srv.ok(json(l, true), "Response recorded");
    }

    /**
     * POST getAllDependentCloveUser {userId?, phoneNo}: nominations of the caller (whom they guard);
     * getAllDependentCloveUserInvitees: nominations and invitations of the caller. Declined ones are left out.
     */
    Reply dependents(Req r, boolean withInvitations) {
        User me = srv.users.find(r.str("userId"));
        String phone = me != null ? me.phone : r.str("phoneNo");
        List<Object> out = new ArrayList<>();
        for (Link l : links) {
            if (l.phone.equals(phone) && l.acceptStatus != REJECT && (l.nominee || withInvitations)) {
                out.add(json(l, true));
            }
        }
        return srv.ok(out);
    }

    /** What pointed at a number before it signed in (getWhoAllInvitedMe): pending nominations or invitations. */
    List<Object> pendingFor(String phone, boolean nominee) {
        List<Object> out = new ArrayList<>();
        for (Link l : links) {
            if (!l.phone.equals(phone) || l.nominee != nominee || l.acceptStatus != NO_ACTION_YET) continue;
            User owner = srv.users.find(l.ownerId);
            Map<String, Object> m = map("mobileNumber", owner.phone, "isNominee", nominee ? 1 : 0,
                    "acceptStatus", l.acceptStatus, "createdBy", num(owner.id), "creatorName", owner.name);
            if (nominee) {
                List<Object> others = new ArrayList<>();
                for (Link o : owned(l.ownerId, true)) {
                    User t = target(o);
                    if (o != l && t != null) others.add(map("nomineeName", t.name, "nomineeCloveUserId", num(t.id)));
                }
                m.put("otherNominees", others);
            }
            out.add(m);
        }
        return out;
    }

    /** The second level of a user: registered invitees of their accepted guardians, less those they removed. */
    private List<Object[]> secondLevelOf(String userId) {
        List<Object[]> out = new ArrayList<>();
        Set<String> removed = secondLevelRemoved.get(userId);
        User me = srv.users.find(userId);
        for (User guardian : accepted(userId, true)) {
            for (Link inv : owned(guardian.id, false)) {
                User t = target(inv);
                if (t == null || t == me || inv.acceptStatus == REJECT || (removed != null && removed.contains(t.id))) {
                    continue;
                }
                out.add(new Object[]{inv, guardian, t});
            }
        }
        return out;
    }

    List<User> secondLevelUsers(String userId) {
        List<User> out = new ArrayList<>();
        for (Object[] e : secondLevelOf(userId)) {
            if (((Link) e[0]).acceptStatus == ACCEPT && !out.contains(e[2])) out.add((User) e[2]);
        }
        return out;
    }

    /** GET getMySecondLevelNetwork/{id}. */
    Reply secondLevel(String userId) {
        if (srv.users.find(userId) == null) {
            return srv.error("Unknown user");
        }
        List<Object> out = new ArrayList<>();
        for (Object[] e : secondLevelOf(userId)) {
            Link inv = (Link) e[0];
            User guardian = (User) e[1];
            User t = (User) e[2];
            out.add(map("id", String.valueOf(inv.id), "inviteeId", t.id, "nomineeId", guardian.id,
                    "isAccepted", inv.acceptStatus == ACCEPT ? 1 : 0, "dateAccepted", inv.modified,
                    "cloveUserId", userId, "isNominee", 0, "inviteeUser", srv.users.json(t),
                    "nomineeUser", srv.users.json(guardian)));
        }
        return srv.ok(out);
    }

    /** DELETE safety/invitee/secondLevel/{inviteeId} (x-clove-user-id): drops the person from the caller's second level. */
    Reply removeSecondLevel(String userId, String inviteeId) {
        if (srv.users.find(userId) == null) {
            return srv.error("Unknown user");
        }
        Set<String> removed = secondLevelRemoved.get(userId);
        if (removed == null) {
            removed = new HashSet<>();
            secondLevelRemoved.put(userId, removed);
        }
        removed.add(inviteeId);
        return srv.ok(null, "Removed from your second level");
    }

    // ---------------------------------------------------------------- organisations

    long addOrganization(String name, String logoUrl, boolean restricted) {
        Org o = new Org();
        o.id = nextOrgId++;
        o.name = name;
        o.logoUrl = logoUrl == null ? "" : logoUrl;
        o.restricted = restricted;
        o.created = AppServer.now();
        orgs.put(o.id, o);
        return o.id;
    }

    long addLocation(long orgId, String address, String city, String phone, int volunteers) {
        Location l = new Location();
        l.id = nextLocationId++;
        l.orgId = orgId;
        l.address = address;
        l.city = city;
        l.phone = phone;
        l.volunteers = volunteers;
        locations.put(l.id, l);
        return l.id;
    }

    void addMember(String userId, long locationId) {
        List<long[]> list = memberships.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            memberships.put(userId, list);
        }
        list.add(new long[]{nextMembershipId++, locationId});
    }

    private Map<String, Object> orgJson(Org o) {
        return map("id", o.id, "name", o.name, "logoUrl", o.logoUrl, "iconUrl", o.logoUrl, "status", 1,
                "isRestricted", o.restricted ? 1 : 0, "dateCreated", o.created, "dateModified", o.created);
    }

    private Map<String, Object> locationJson(Location l) {
        return map("id", l.id, "orgId", l.orgId, "address", l.address, "phone", l.phone, "city", l.city,
                "noOfVolunteers", l.volunteers, "mainOrgDetails", orgJson(orgs.get(l.orgId)));
    }

    /** organizationAccepted of a user. */
    List<Object> accepted(String userId) {
        List<Object> out = new ArrayList<>();
        Set<Long> ids = acceptedOrgs.get(userId);
        if (ids != null) {
            for (Long id : ids) {
                out.add(map("id", id, "userId", userId, "organizationId", id, "organizationDetails", orgJson(orgs.get(id))));
            }
        }
        return out;
    }

    /** organizationBelongsTo of a user. */
    List<Object> belongsTo(String userId) {
        List<Object> out = new ArrayList<>();
        List<long[]> list = memberships.get(userId);
        if (list != null) {
            for (long[] m : list) {
                Location l = locations.get(m[1]);
                out.add(map("id", m[0], "userId", userId, "organizationId", l.orgId, "locationId", l.id,
                        "organizationLocation", locationJson(l)));
            }
        }
        return out;
    }

    /** GET getallorganization. */
    Reply organizations() {
        List<Object> o = new ArrayList<>();
        for (Org org : orgs.values()) o.add(orgJson(org));
        List<Object> l = new ArrayList<>();
        for (Location loc : locations.values()) l.add(locationJson(loc));
        return srv.ok(map("organizations", o, "organizationLocations", l));
    }

    /**
     * PUT acceptRejectOrganization {userId, organizationList:"3,7", status:"1"|"2"}. The app sends with "1"
     * the whole list of networks the user stays in after subscribing or unsubscribing one, so "1" replaces the
     * user's accepted set; "2" leaves the listed ones.
     */
    Reply acceptOrganizations(Req r) {
        String userId = r.str("userId");
        if (srv.users.find(userId) == null) {
            return srv.error("Unknown user");
        }
        String status = r.str("status");
        Set<Long> listed = new LinkedHashSet<>();
        String list = r.str("organizationList");
        for (String s : (list == null ? "" : list).split(",")) {
            if (s.trim().isEmpty()) continue;
            long id = Long.parseLong(s.trim());
            if (!orgs.containsKey(id)) return srv.error("Unknown organization " + id);
            listed.add(id);
        }
        Set<Long> ids = acceptedOrgs.get(userId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            acceptedOrgs.put(userId, ids);
        }
        if ("1".equals(status)) {
            ids.clear();
            ids.addAll(listed);
        } else if ("2".equals(status)) {
            ids.removeAll(listed);
        }
        return srv.ok(accepted(userId), "Networks updated");
    }

    /** GET safety/upi_bubble/{orgId}/info: the organisation's page (HTML). */
    Reply organizationPage(String orgId) {
        Org o;
        try {
            o = orgs.get(Long.parseLong(orgId));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null) {
            return srv.fail(404, "Unknown organization");
        }
        StringBuilder b = new StringBuilder("<html><body><h2>").append(AppServer.html(o.name)).append("</h2>");
        if (!o.logoUrl.isEmpty()) b.append("<img src=\"").append(AppServer.html(o.logoUrl)).append("\" width=\"96\"/>");
        b.append("<ul>");
        for (Location l : locations.values()) {
            if (l.orgId == o.id) {
                b.append("<li>").append(AppServer.html(l.address)).append(", ").append(AppServer.html(l.city))
                        .append(" - ").append(AppServer.html(l.phone)).append(" (").append(l.volunteers)
                        .append(" volunteers)</li>");
            }
        }
        return srv.page(b.append("</ul></body></html>").toString());
    }

    // ---------------------------------------------------------------- relation path

    /**
     * POST relationship {source, destination}: the shortest path between two users over the nominations
     * and invitations that were not declined; just [source, destination] when there is none.
     */
    Reply relationship(String source, String destination) {
        User a = srv.users.find(source);
        User b = srv.users.find(destination);
        if (a == null || b == null) {
            return srv.error("Unknown user");
        }
        Map<String, String> previous = new HashMap<>();
        Deque<String> queue = new ArrayDeque<>();
        queue.add(a.id);
        previous.put(a.id, null);
        while (!queue.isEmpty() && !previous.containsKey(b.id)) {
            String at = queue.poll();
            for (String next : neighbours(at)) {
                if (!previous.containsKey(next)) {
                    previous.put(next, at);
                    queue.add(next);
                }
            }
        }
        List<String> path = new ArrayList<>();
        if (previous.containsKey(b.id)) {
            for (String at = b.id; at != null; at = previous.get(at)) path.add(at);
            Collections.reverse(path);
        } else {
            path.add(a.id);
            path.add(b.id);
        }
        List<Object> out = new ArrayList<>();
        for (String id : path) {
            User u = srv.users.find(id);
            out.add(map("id", num(u.id), "name", u.name, "avatarPath", srv.users.dpUrl(u), "phone", u.phone));
        }
        return srv.ok(out);
    }

    private Set<String> neighbours(String userId) {
        Set<String> out = new LinkedHashSet<>();
        User me = srv.users.find(userId);
        for (Link l : links) {
            if (l.acceptStatus == REJECT) continue;
            User t = target(l);
            if (t == null) continue;
            if (l.ownerId.equals(userId)) out.add(t.id);
            if (t == me) out.add(l.ownerId);
        }
        return out;
    }

    // ---------------------------------------------------------------- account changes

    /** The account is gone: its own links go, links to its number wait for the number's next owner. */
    void userRemoved(User u) {
        for (Iterator<Link> it = links.iterator(); it.hasNext(); ) {
            Link l = it.next();
            if (l.ownerId.equals(u.id)) {
                it.remove();
            } else if (l.phone.equals(u.phone)) {
                l.acceptStatus = NO_ACTION_YET;
                l.modified = AppServer.now();
            }
        }
        secondLevelRemoved.remove(u.id);
        for (Set<String> s : secondLevelRemoved.values()) s.remove(u.id);
        acceptedOrgs.remove(u.id);
        memberships.remove(u.id);
    }

    void phoneChanged(String oldPhone, String newPhone) {
        for (Link l : links) {
            if (l.phone.equals(oldPhone)) l.phone = newPhone;
        }
    }
}
