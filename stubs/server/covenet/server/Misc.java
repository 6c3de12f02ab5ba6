/*
 * Stand-in replacement of the app's server (written from the app's calls): app update policy, remote UI
 * config, referral templates and install referrals, survey answers, the branding page.
 */
package covenet.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import covenet.server.AppServer.Reply;
import covenet.server.AppServer.Req;
import covenet.server.Users.User;

import static covenet.server.AppServer.map;

final class Misc {

    private final AppServer srv;
    private String updateStatus = "NONE", updateType = "OPTIONAL", storeUrl = "", updateMessage = "";
    JsonArray remoteUi = new JsonArray();
    private int nextReferralId = 1;
    private final Map<String, Map<String, Object>> referrals = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> surveyAnswers = new HashMap<>();

    Misc(AppServer srv) {
        this.srv = srv;
    }

    String shareUrl() {
        return srv.baseUrl() + "download";
    }

    void setUpdate(String status, String type, String storeUrl, String message) {
        this.updateStatus = status;
        this.updateType = type;
        this.storeUrl = storeUrl;
        this.updateMessage = message;
    }

    /**
     * POST software/update {packageName, appVersion, device, platformInfo}: the update policy. The app reads
     * performAction (NONE, NOTIFY, BLOCK) and app.updateStatus as the update type (OPTIONAL, ENFORCE).
     */
    Reply update() {
        return srv.ok(map("status", updateStatus, "message", updateMessage,
                "update", map("type", updateType, "storeUrl", storeUrl, "share", map("url", shareUrl())),
                "performAction", updateStatus, "textMessage", updateMessage, "htmlMessageUrl", "",
                "app", map("updateStatus", updateType, "updateUrl", storeUrl, "updateVersion", "", "latestVersion", "",
                        "shareUrls", map("clove", shareUrl(), "cloveNet", shareUrl())),
                "firmware", map("updateStatus", "NONE", "updateVersion", "", "updateUrl", "", "latestVersion", "")));
    }

    /** GET app/remote/config. */
    Reply remoteConfig() {
        return srv.ok(map("ui", remoteUi));
    }

    /** GET app/referral: the invite templates. */
    Reply referralTemplates() {
        List<Object> t = new ArrayList<>();
        t.add(template("SAFETY_NET_INVITE", "Join my safety net so we can look out for each other."));
        t.add(template("FITNESS_BUDDY_INVITE", "Be my fitness buddy and let's keep each other walking."));
        t.add(template("TAU_CONNECT_INVITE", "Connect with me so I can tell you when I'm thinking about you."));
        return srv.ok(map("referralTemplates", t));
    }

    private Map<String, Object> template(String type, String text) {
        return map("inviteType", type, "inviteText", text + " " + shareUrl(), "inviteLink", shareUrl(), "inviteImage", "");
    }

    /** GET download: where invite links lead. */
    Reply downloadPage() {
        return srv.page("<html><body><h2>Get the app</h2><p>Install the app from your store, then sign in with "
                + "your phone number.</p></body></html>");
    }

    /** POST app/referral {referrerData}: an install that came through a referral link. */
    Reply referral(Req r) {
        String logId = String.valueOf(nextReferralId++);
        Map<String, Object> log = map("logId", logId, "referralCode", logId, "referrerData", r.str("referrerData"),
                "mobileNumber", null, "createdDate", AppServer.now());
        referrals.put(logId, log);
        return srv.ok(log, "Referral recorded");
    }

    /** PUT app/referral/{logId} {mobileNumber}, token of that number: the referred install signed in. */
    Reply creditReferral(Req r, String logId) {
        String phone = srv.users.authPhone(r);
        Map<String, Object> log = referrals.get(logId);
        if (phone == null || !phone.equals(r.str("mobileNumber"))) {
            return srv.users.invalidOtp();
        }
        if (log == null) {
            return srv.error("No such referral");
        }
        log.put("mobileNumber", phone);
        return srv.ok(log, "Referral credited");
    }

    /** POST survey/answer/{questionId}/{optionId}. */
    Reply surveyAnswer(String questionId, String optionId) {
        Map<String, Integer> counts = surveyAnswers.get(questionId);
        if (counts == null) {
            counts = new HashMap<>();
            surveyAnswers.put(questionId, counts);
        }
        Integer n = counts.get(optionId);
        counts.put(optionId, n == null ? 1 : n + 1);
        return srv.ok(map("questionId", questionId, "optionId", optionId, "answers", counts.get(optionId)),
                "Answer recorded");
    }

    int surveyAnswers(String questionId, String optionId) {
        Map<String, Integer> counts = surveyAnswers.get(questionId);
        Integer n = counts == null ? null : counts.get(optionId);
        return n == null ? 0 : n;
    }

    String referralMobile(String logId) {
        Map<String, Object> log = referrals.get(logId);
        return log == null ? null : (String) log.get("mobileNumber");
    }

    /** GET brandScreen?contentType=html{userId}: the user's networks as a page. */
    Reply brandScreen(String contentType) {
        if (contentType == null || !contentType.startsWith("html")) {
            return srv.error("Unsupported content type");
        }
        User u = srv.users.find(contentType.substring(4));
        StringBuilder b = new StringBuilder("<html><body>");
        b.append("<h2>").append(u == null ? "Welcome" : "Welcome, " + AppServer.html(u.name)).append("</h2>");
        if (u != null) {
            for (Object o : srv.safety.accepted(u.id)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> org = (Map<String, Object>) ((Map<String, Object>) o).get("organizationDetails");
                b.append("<p>").append(AppServer.html((String) org.get("name"))).append("</p>");
            }
        }
        return srv.page(b.append("</body></html>").toString());
    }
}
