/*
 * Feeds CloveFirebaseMessagingService the data messages an AppServer queues for one signed-in
 * user, and checks where each one lands. Outcomes include InboxStore entries, AppDataStore
 * counters, notifications whose content intents name a screen, refresh services started on the
 * app, and Otto bus events. Messages come from real API calls made for other registered users, or
 * are queued directly with sendMessage. deliverMyPushes then drains them and asserts how many
 * there were. The test subscribes to BusProvider to record panic events in order, and reads
 * started services and posted notifications from Robolectric's shadows.
 */
package lanvivel.commons.firebaseservices;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanvivel.android.clovenet.ui.dashboard.CloveNetHomeActivity;
import com.lanvivel.android.clovenet.ui.responsibilityangeledit.ResponsibleGuardianAngelEditActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import lanvivel.commons.fitnesscommons.FitnessCloversRetrieveService;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity;
import lanvivel.commons.fitnesscommons.FitnessMessagesActivity;
import lanvivel.commons.fitnesscommons.model.FitnessNotificationData;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.inbox.model.CloveInboxMessageTypes;
import lanvivel.commons.inbox.model.CloveNetCMGetLocationMessage;
import lanvivel.commons.inbox.model.InboxMessageModel;
import lanvivel.commons.nearbydevices.ScanNearByDeviceService;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;
import lanvivel.commons.tauwithnewdesign.TayBuddiesActivity;
import lanvivel.commons.tauwithnewdesign.ThinkingAboutYouWihtSlideLayout;
import lanvivel.commons.thinkingaboutyou.ConnectionListRetrieveService;
import lanvivel.commons.thinkingaboutyou.TAULogRetrieveService;
import lanvivel.commons.userdata.MyNomineessRetrieveService;
import lanvivel.commons.userdata.MyResponsibilitiesRetrieveService;
import unnamed.AppDataStore;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.InboxStore;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push handling: the messages the replacement server keeps in a signed-in user's outbox, handed to the app's
 * messaging service as the push host delivers them. Each group of message types takes its own path: inbox entries,
 * badges, notifications that open their screens, the refresh services, the panic events for CloveNetService.
 */
@RunWith(RobolectricTestRunner.class)
public class CloveFirebaseMessagingServiceTest {

    private static final String MY_PHONE = "+919811111111";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> busEvents = new ArrayList<>();
    /**
     * started() drains the shadow's queue into this list and startedNames together, so the two
     * stay index-aligned.
     */
    private final List<Intent> startedIntents = new ArrayList<>();
    private final List<String> startedNames = new ArrayList<>();
    private AppServer server;
    /**
     * Server id of the signed-in user; it keys the outbox and is sent as the caller id for this
     * user's own actions.
     */
    private String me;

    @Before
    public void signIn() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        me = signedInUser(app, server, MY_PHONE, "Bina");
        // Subscribing here captures every bus event of the test; the matching unregister in @After
        // keeps a finished instance from receiving later events.
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopServer() {
        BusProvider.getInstance().unregister(this);
        InboxStore.getInstance().saveMessages(app, new ArrayList<InboxMessageModel>()); // the store outlives the app
        server.stop();
    }

    @Test
    public void safetyNetMessagesFillTheInboxRaiseTheirBadgesAndOpenTheSafetyScreen() throws Exception {
        // Two of the three calls below queue a push for this user, as deliverMyPushes asserts:
        // being nominated, and the acceptance of this user's own nomination.
        String asha = server.registerUser("+919822222222", "Asha");
        String chetan = server.registerUser("+919833333333", "Chetan");
        call("POST", asha + "/usernominees", null, "{\"contacts\":[{\"phoneNumber\":\"" + MY_PHONE + "\"}]}");
        call("POST", me + "/usernominees", null, "{\"contacts\":[{\"phoneNumber\":\"+919833333333\"}]}");
        call("POST", "userNominationStatus", null,
                "{\"cloveUserId\":\"" + me + "\",\"nomineeId\":\"" + chetan + "\",\"acceptStatus\":\"1\"}");
        deliverMyPushes(2);

        // The acceptance, delivered second, is at index 0, so the inbox lists the later message
        // first.
        List<InboxMessageModel> inbox = InboxStore.getInstance().getMessages(app);
        assertEquals(CloveInboxMessageTypes.NOMINEE_ACCEPT_REJECT_MESSAGE, inbox.get(0).getMessageType());
        assertEquals(CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE, inbox.get(1).getMessageType());
        // The sender id is kept on the entry so the nomination answer can be addressed back to the
        // nominator.
        assertEquals(asha, inbox.get(1).getSenderUserId()); // the Yes / No answer goes back to Asha
        assertEquals(1, AppDataStore.getSafetyCloverToNotificationCount(app));
        assertEquals(1, AppDataStore.getSafetyNotificationCount(app));
        assertEquals(ResponsibleGuardianAngelEditActivity.class.getName(), screenOf("Guardian request"));
        assertEquals(ResponsibleGuardianAngelEditActivity.class.getName(), screenOf("Guardian request accepted"));
        // CloveNetService is started once per message, and each message starts its own refresh
        // service. waitFor is needed because those starts come from worker threads.
        waitFor(() -> count(started(), CloveNetService.class) == 2 && count(started(), MyNomineessRetrieveService.class) == 1
                && count(started(), MyResponsibilitiesRetrieveService.class) == 1);
    }

    @Test
    public void thinkingAboutYouMessagesRaiseTheirCountsAndOpenTheTauScreens() throws Exception {
        String dev = server.registerUser("+919844444444", "Dev");
        // Dev connects to me and thinks about me; I connect to Dev, Dev accepts and smiles back at my message.
        JsonObject toMe = call("POST", "thinkingAboutYou/config", dev, "{\"recipientMobileNumber\":\"" + MY_PHONE + "\"}");
        call("GET", "thinkingAboutYou/connection/" + id(toMe, "connectionId") + "/accept", me, null);
        call("POST", "thinkingAboutYou", dev, "{\"text\":\"Thinking of you\"}");
        JsonObject toDev = call("POST", "thinkingAboutYou/config", me, "{\"recipientMobileNumber\":\"+919844444444\"}");
        call("GET", "thinkingAboutYou/connection/" + id(toDev, "connectionId") + "/accept", dev, null);
        JsonObject sent = call("POST", "thinkingAboutYou", me, "{\"text\":\"Hi Dev\"}");
        call("GET", "thinkingAboutYou/" + id(sent, "thinkingAboutYouLogId") + "/smileBack", dev, null);
        // Four of these seven calls push to this user: the incoming connect request, the other
        // user's message, the acceptance, and the smile back.
        deliverMyPushes(4);

        assertEquals(1, AppDataStore.getTauNotificationCount(app)); // only a message about me raises it
        assertEquals(2, AppDataStore.getTauMessageCount(app)); // the message and the smile
        assertEquals(2, AppDataStore.getTauAcceptRejectCount(app)); // the request and the answer
        Intent request = openedBy("Dev wants to connect with you");
        assertEquals(TayBuddiesActivity.class.getName(), request.getComponent().getClassName());
        // The position extra differs by case: 1 for an incoming request, 0 for an acceptance of
        // this user's request.
        assertEquals(1, request.getIntExtra("tau_pos", -1));
        assertEquals(0, openedBy("Dev accepted your request").getIntExtra("tau_pos", -1));
        assertEquals(ThinkingAboutYouWihtSlideLayout.class.getName(), screenOf("Dev"));
        // waitFor lets the worker-started refresh services catch up before their counts are
        // compared.
        waitFor(() -> count(started(), TAULogRetrieveService.class) == 2
                && count(started(), ConnectionListRetrieveService.class) == 3);
    }

    @Test
    public void fitnessMessagesRaiseBadgesKeepCheersAndForgetAnUnfriendedBuddy() throws Exception {
        String esha = server.registerUser("+919855555555", "Esha");
        JsonObject lists = call("POST", "fitness/buddy/request", me, "{\"clovers\":[{\"mobileNumber\":\"+919855555555\"}]}");
        // The request id is read from the first entry of data.buddyRequests in the reply.
        String request = lists.getAsJsonObject("data").getAsJsonArray("buddyRequests").get(0).getAsJsonObject()
                .get("requestId").getAsString();
        call("GET", "fitness/buddy/request/" + request + "/accept", esha, null);
        JsonObject goal = call("POST", "fitness/goal", me, "{\"activityType\":\"WALK\",\"target\":\"5000\"}");
        call("POST", "fitness/goal/" + id(goal, "goalId") + "/cheer", esha, "{\"type\":\"CHEER\",\"message\":\"Go Bina\"}");
        // Two pushes reach this user: the buddy acceptance and the cheer on the goal.
        deliverMyPushes(2);

        assertEquals(1, AppDataStore.getFitnessNotificationCount(app));
        assertEquals(1, AppDataStore.getFitnessCheerCount(app));
        // Both notifications carry the buddy's name as title, so title and text are matched
        // together.
        assertEquals(FitnessManageBuddiesActivity.class.getName(), screenOf("Esha", "Esha accepted your buddy request"));
        assertEquals(FitnessMessagesActivity.class.getName(), screenOf("Esha", "Go Bina"));
        // One stored fitness notification from the buddy exists before the unfriend push removes
        // it.
        assertEquals(1, fromEsha(esha));

        call("DELETE", "fitness/buddy/" + me, esha, null);
        deliverMyPushes(1);
        assertEquals(0, fromEsha(esha));
        assertEquals(1, AppDataStore.getFitnessNotificationCount(app)); // unfriending is not announced
        waitFor(() -> count(started(), FitnessCloversRetrieveService.class) == 2);
    }

    @Test
    public void panicMessagesGoToCloveNetServiceAndTheNearbyScan() throws Exception {
        String asha = server.registerUser("+919822222222", "Asha");
        call("POST", asha + "/usernominees", null, "{\"contacts\":[{\"phoneNumber\":\"" + MY_PHONE + "\"}]}");
        call("POST", "userNominationStatus", null,
                "{\"cloveUserId\":\"" + asha + "\",\"nomineeId\":\"" + me + "\",\"acceptStatus\":\"1\"}");
        // Drains the nomination pushes so the later delivery counts only the panic messages.
        server.takePushes(me);
        String code = server.raisePanic(asha, 12.97, 77.59);
        call("POST", "deletepanicscenario", null,
                "{\"panicCode\":\"" + code + "\",\"userID\":\"" + asha + "\",\"rescueStatus\":\"RESCUED\"}");
        server.sendMessage(me, "PANIC_SCAN_NEAR_BY_DEVICE_MESSAGE", payload("panicCode", code));
        server.sendMessage(me, "PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL",
                payload("needyName", "Farah", "panicCode", "PNC-9", "isTestMode", "1"));
        server.sendMessage(me, "PANIC_GET_LOCATION_MESSAGE", payload("panicCode", "PNC-9", "maxRadius", "5"));
        // Five pushes: the alert and the end from raising and closing the panic, then the three
        // queued directly.
        deliverMyPushes(5);

        // Four bus events come from the five messages. The order is first-level alert, panic end,
        // second-level alert, location request; the scan message posts no event.
        PanicMessage alert = (PanicMessage) busEvents.get(0);
        assertEquals(code, alert.getPanicCode());
        assertEquals(asha, alert.getNeedyId());
        assertEquals("Asha", alert.getNeedyName());
        // Coordinates arrive as strings, so the latitude is compared as text.
        assertEquals("12.97", alert.getLatitude());
        assertFalse(alert.isSecondLevel());
        assertEquals(code, ((CloveCMPanicEndMessage) busEvents.get(1)).getPanicCode());
        PanicMessage second = (PanicMessage) busEvents.get(2);
        assertTrue(second.isSecondLevel());
        assertFalse(second.isTestMode()); // a second-level alert is never a drill
        assertEquals("5", ((CloveNetCMGetLocationMessage) busEvents.get(3)).getMaxRadius());
        assertEquals(4, busEvents.size());
        assertEquals(6, count(started(), CloveNetService.class)); // on every message, and again on the panic end
        assertEquals(1, count(started(), ScanNearByDeviceService.class));
        // The two started lists share indexes, so the scan service's name position finds its
        // intent and panic code extra.
        assertEquals(code, startedIntents.get(started().indexOf(ScanNearByDeviceService.class.getName()))
                .getStringExtra("panic_code_extra"));
    }

    @Test
    public void operatorMessagesShowTheirNotificationsAndTheSurveyItsAnswerButtons() throws Exception {
        server.sendMessage(me, "GENERIC_MESSAGE", payload("title", "Welcome", "message", "Your safety net is ready"));
        server.sendMessage(me, "FITNESSBUDDY_LESS_BUDDIES_MESSAGE", payload("title", "Buddies", "message", "Add buddies"));
        server.sendMessage(me, "TAU_NOT_CONFIGURED_MESSAGE", payload("title", "Special one", "message", "Pick one"));
        server.sendMessage(me, "SAFETYNET_LESS_INVITEE_MESSAGE", payload("title", "Safety net", "fullMessage", "Invite more"));
        server.sendMessage(me, "SOFTWARE_UPDATE_CHECK", payload());
        Map<String, Object> survey = payload("questionId", "14", "text", "Do you walk daily?");
        survey.put("options", new Object[]{payload("optionId", "1", "value", "Yes"), payload("optionId", "2", "value", "No")});
        server.sendMessage(me, "SURVEY_QUESTION_MESSAGE", survey);
        deliverMyPushes(6);

        // The first inbox entry carries the generic message's body text.
        InboxMessageModel generic = InboxStore.getInstance().getMessages(app).get(0);
        assertEquals("Your safety net is ready", generic.getMessage());
        assertEquals(CloveNetHomeActivity.class.getName(), screenOf("Welcome"));
        assertEquals(FitnessManageBuddiesActivity.class.getName(), screenOf("Buddies"));
        assertEquals(ThinkingAboutYouWihtSlideLayout.class.getName(), screenOf("Special one"));
        assertEquals(ResponsibleGuardianAngelEditActivity.class.getName(), screenOf("Safety net"));
        // SOFTWARE_UPDATE_CHECK has an empty payload; its effect is this preference.
        assertTrue(PreferenceUtil.get(app, PrefKey.SOFTWARE_UPDATE_CHECK, false));
        // The survey is posted with notification id 0; its two options become two action buttons
        // in order.
        Notification question = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Do you walk daily?", question.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, question.actions.length);
        assertEquals("No", question.actions[1].title);
        // isSurveyed stays true while the question awaits an answer; SurveyAndReferralTest waits
        // for it to turn false.
        assertTrue(AppDataStore.isSurveyed(app));
    }

    @Test
    public void notificationMessagesAreOnlyShownAndUnhandledTypesAreDropped() {
        Bundle shown = new Bundle();
        // These keys form the notification part of the bundle. That part is shown as is, and the
        // messageType and JSON beside it are not handled, as the unchanged inbox size checks.
        shown.putString("gcm.n.e", "1");
        shown.putString("gcm.n.title", "Hello");
        shown.putString("gcm.n.body", "From the console");
        shown.putString("messageType", "GENERIC_MESSAGE");
        shown.putString("messageJsonString", "{\"title\":\"Not\",\"message\":\"handled\"}");
        int inboxSize = InboxStore.getInstance().getMessages(app).size();
        CloveFirebaseMessagingService service = Robolectric.buildService(CloveFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(shown));
        assertEquals(CloveNetHomeActivity.class.getName(), screenOf("Hello"));

        // Neither this type nor the message without a messageType adds a notification, so only the
        // console notification remains.
        server.sendMessage(me, "SAFETYNET_LESS_NOMINEE_MESSAGE", payload("title", "Guardians", "fullMessage", "Add one"));
        deliverMyPushes(1);
        Map<String, String> noType = new HashMap<>();
        noType.put("messageJsonString", "{}");
        service.onMessageReceived(new RemoteMessage.Builder("covenet@fcm.googleapis.com").setData(noType).build());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(inboxSize, InboxStore.getInstance().getMessages(app).size());
    }

    // ------------------------------------------------------------------ the push host and the other users' apps

    /** Hands my outbox to the messaging service, one message at a time, as the push host delivers them. */
    private void deliverMyPushes(int expected) {
        // takePushes empties the outbox, so each call sees only pushes queued since the previous
        // one.
        List<Map<String, String>> pushes = server.takePushes(me);
        assertEquals(expected, pushes.size());
        // One service instance handles the whole batch, in the order the server queued it.
        CloveFirebaseMessagingService service = Robolectric.buildService(CloveFirebaseMessagingService.class).create().get();
        for (Map<String, String> data : pushes) {
            service.onMessageReceived(new RemoteMessage.Builder("covenet@fcm.googleapis.com").setData(data).build());
        }
    }

    /** A call another user's app (or mine, for my own actions) makes, with the user id header where it is needed. */
    private JsonObject call(String method, String path, String userId, String body) throws Exception {
        JsonObject reply = AppTestSupport.call(server, userId, method, path, body);
        // Any reply whose status is not OK fails the test, with the whole reply as the message.
        assertEquals(reply.toString(), "OK", reply.get("status").getAsString());
        return reply;
    }

    private static String id(JsonObject reply, String key) {
        // Reads data.key from the reply as a string.
        return reply.getAsJsonObject("data").get(key).getAsString();
    }

    // ------------------------------------------------------------------ what the user sees

    /** The activity the notification titled so opens when tapped. */
    private String screenOf(String title) {
        Intent intent = openedBy(title);
        // Explicit intents name their class directly; implicit ones are resolved through the
        // package manager to the activity that would open.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private String screenOf(String title, String text) {
        // Returns the first posted notification whose title and text both match.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)) && text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
            }
        }
        throw new AssertionError("no notification " + title + ": " + text);
    }

    /** The intent of the notification with the title or text. */
    private Intent openedBy(String titleOrText) {
        // Returns the first notification matching by title or by text, and gives back the intent
        // saved inside its content PendingIntent.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (titleOrText.equals(n.extras.getString(Notification.EXTRA_TITLE))
                    || titleOrText.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + titleOrText);
    }

    /** The app's services started so far (the refresh services are started from worker threads). */
    private List<String> started() {
        // Empties the shadow's queue on each call and keeps only intents with a component, so
        // results build up in the fields across calls.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null) {
                startedIntents.add(i);
                startedNames.add(i.getComponent().getClassName());
            }
        }
        return startedNames;
    }

    private static int count(List<String> started, Class<?> service) {
        int n = 0;
        for (String s : started) {
            // Compares by fully qualified class name.
            n += s.equals(service.getName()) ? 1 : 0;
        }
        return n;
    }

    private int fromEsha(String esha) {
        int n = 0;
        for (FitnessNotificationData d : FitnessDatabase.getInstance().getAllNotifications()) {
            n += esha.equals(d.getSenderUserId()) ? 1 : 0;
        }
        return n;
    }

    private static Map<String, Object> payload(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Otto calls each handler when an event of its parameter type is posted while this test is
     * registered.
     */
    @Subscribe
    public void onPanic(PanicMessage message) {
        busEvents.add(message);
    }

    @Subscribe
    public void onPanicEnd(CloveCMPanicEndMessage message) {
        busEvents.add(message);
    }

    @Subscribe
    public void onLocationRequest(CloveNetCMGetLocationMessage message) {
        busEvents.add(message);
    }
}
