/*
 * Runs two accounts through one in-process server within a single test, changing which user is
 * signed in between steps. switchTo clears the app's common preference file, signs in the given
 * phone, starts ConnectionListRetrieveService and waits until connections are stored, so each
 * screen opened afterwards sees only that user's state. Screens are opened either by replaying the
 * intent a launcher helper starts from a bare Activity, or from the content intent of a
 * notification the test posts itself. Each step meant to reach the other user is confirmed by
 * waitForPush, which polls the server's recorded pushes for that user and returns the newest. The
 * address book is filled before the flow, and addressBook is called with no entries in stopServer.
 */
package lanvivel.commons.tauwithnewdesign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.OnboardingSteps;
import lanvivel.commons.thinkingaboutyou.ChooseContactsForThinkingAboutYou;
import lanvivel.commons.thinkingaboutyou.ConnectionListRetrieveService;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.Navigator;
import unnamed.NotificationHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other side, two users on one server, each in turn in the app: Asha chooses Ravi from her contacts, Ravi gets
 * the request on his contacts screen and accepts, Asha sends a TAU, Ravi finds it on his messages screen (opened from
 * the notification) and smiles back, Asha sees his smile, and Ravi then removes the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class TauBetweenTwoUsersTest {

    private static final String ASHA = "+919876543210";
    /**
     * The two numbers differ only in the last digit; the address-book entry below is this second
     * number written with spaces.
     */
    private static final String RAVI = "+919876543211";

    private AppServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Location and contacts permissions are granted to the app before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void stopServer() throws Exception {
        // addressBook with no entries runs before the server stops.
        OnboardingSteps.addressBook();
        server.stop();
    }

    @Test
    public void connectExchangeATauAndASmileAndRemove() throws Exception {
        // The first user is signed in through the app, while the second is only registered on the
        // server and enters the app later through switchTo.
        final String asha = AppTestSupport.signedInUser(app, server, ASHA, "Asha");
        final String ravi = server.registerUser(RAVI, "Ravi");
        // The contact's number matches the second user's phone apart from its spacing, so the
        // chooser can list him.
        OnboardingSteps.addressBook("Ravi", "+91 98765 43211");

        // Asha: no special one yet; she adds Ravi from her contacts.
        ThinkingAboutYouWihtSlideLayout tay = open(ThinkingAboutYouWihtSlideLayout.class);
        View addFirst = tay.findViewById(R.id.unconfig_tay_layout).findViewById(R.id.add_loved_one);
        assertEquals(View.VISIBLE, tay.findViewById(R.id.pre_config_layout).getVisibility());
        addFirst.performClick();
        Intent choose = shadowOf(tay).getNextStartedActivity();
        assertEquals(ChooseContactsForThinkingAboutYou.class.getName(), choose.getComponent().getClassName());
        ChooseContactsForThinkingAboutYou chooser = Robolectric.buildActivity(ChooseContactsForThinkingAboutYou.class, choose)
                .setup().get();
        final RecyclerView people = (RecyclerView) chooser.findViewById(R.id.notify_contacts_lv);
        // The contact list fills asynchronously; the wait ends once the first row is bound, and
        // that row is then clicked.
        waitFor(new Condition() {
            public boolean met() {
                return people.findViewHolderForAdapterPosition(0) != null;
            }
        });
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooser.findViewById(R.id.done_button).performClick();
        waitForToast("You have selected Ravi");
        // The local connection stays PENDING until the other user answers.
        assertEquals("PENDING", AppDataStore.getTauConnection(app).getRequestStatus());
        // A push to the second user confirms the server forwarded the request, and its messageType
        // names the kind of push.
        assertEquals("TAU_NEW_REQUEST_MESSAGE", waitForPush(ravi).get("messageType"));

        // Ravi: the request is on his contacts screen; he accepts it.
        switchTo(RAVI);
        final TayBuddiesActivity buddies = open(TayBuddiesActivity.class);
        final RecyclerView requests = (RecyclerView) buddies.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                // The adapter can still be null before the connection list arrives, so it is
                // checked before asking for a row.
                return requests.getAdapter() != null && requests.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View request = requests.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha", ((TextView) request.findViewById(R.id.contact_name_tv)).getText().toString());
        assertEquals(ASHA, ((TextView) request.findViewById(R.id.contact_phonenumber_tv)).getText().toString());
        // Clicking the selected icon on the request row is what accepts it, as the toast and the
        // push back to the first user confirm.
        request.findViewById(R.id.contact_guardian_selected_iv).performClick();
        waitForToast("Request accepted");
        assertEquals("THINKINGABOUTYOU_ACCEPT_REJECT_MESSAGE", waitForPush(asha).get("messageType"));

        // Asha: her special one has accepted; she sends a TAU.
        switchTo(ASHA);
        final ThinkingAboutYouWihtSlideLayout ashasTay = open(ThinkingAboutYouWihtSlideLayout.class);
        assertEquals("Ravi", ((TextView) ashasTay.findViewById(R.id.name)).getText().toString());
        ashasTay.findViewById(R.id.msg_send).performClick();
        assertEquals("THINKING_ABOUT_YOU", waitForPush(ravi).get("messageType"));
        // row is called only for its wait, so the sent message has reached the log and the list
        // before the users switch; the returned view is not used.
        row(ashasTay);

        // Ravi: the notification opens his messages; he smiles back.
        switchTo(RAVI);
        // The test posts the notification itself with notifySmileBack and opens the screen from
        // its content intent.
        final ThinkingAboutYouWihtSlideLayout ravisTay = openFromNotification("Asha");
        View incoming = row(ravisTay);
        assertTrue(((TextView) incoming.findViewById(R.id.senderName)).getText().toString().startsWith("Asha is"));
        assertEquals("Thinking about you!", ((TextView) incoming.findViewById(R.id.incoming_msg)).getText().toString());
        incoming.findViewById(R.id.outgoing_like_state).performClick();
        waitFor(new Condition() {
            public boolean met() {
                // Before the push is checked, the wait polls until the TAU_LOG_FLAG preference
                // reads true.
                return PreferenceUtil.getBoolean(app, PrefKey.TAU_LOG_FLAG, false);
            }
        });
        assertEquals("SMILE_BACK", waitForPush(asha).get("messageType"));

        // Asha: her message shows Ravi's smile.
        switchTo(ASHA);
        View sent = row(openFromNotification("Ravi"));
        assertEquals("Ravi liked your message", ((TextView) sent.findViewById(R.id.incoming_liked_msg)).getText().toString());

        // Ravi removes the connection from his contacts screen; Asha's screen then says so.
        switchTo(RAVI);
        final TayBuddiesActivity ravisBuddies = open(TayBuddiesActivity.class);
        final RecyclerView ravisRequests = (RecyclerView) ravisBuddies.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                return ravisRequests.getAdapter() != null && ravisRequests.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The first row's delete button opens a confirm dialog, and the rejection only proceeds
        // after its confirm button is clicked.
        ravisRequests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForToast("Request rejected");
        switchTo(ASHA);
        // After the switch back, the first user's screen is opened fresh so it shows the declined
        // status.
        ThinkingAboutYouWihtSlideLayout declined = open(ThinkingAboutYouWihtSlideLayout.class);
        assertEquals("Ravi has declined to pair with you",
                ((TextView) declined.findViewById(R.id.accepted_status)).getText().toString());
    }

    /** The app on another phone: the user's own data only, then what the home dashboard starts. */
    private void switchTo(String phone) throws Exception {
        // Clearing "cloveCommonAppPref" removes the previous user's stored data before signing in;
        // other preference files are left as they are.
        app.getSharedPreferences("cloveCommonAppPref", Context.MODE_PRIVATE).edit().clear().commit();
        AppTestSupport.signIn(app, server, phone);
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(ConnectionListRetrieveService.class).create().startCommand(0, 1);
        waitFor(new Condition() {
            public boolean met() {
                // The wait needs at least one stored connection, which each user has once the
                // first request has been sent.
                return !AppDataStore.getTauConnections(app).isEmpty();
            }
        });
    }

    /** Opens the screen from a home dashboard bubble. */
    private <T extends Activity> T open(Class<T> screen) {
        Activity home = Robolectric.setupActivity(Activity.class);
        // TayBuddiesActivity is opened through openTayContacts and any other class through
        // openTay, each given a new View as the clicked view.
        if (screen == TayBuddiesActivity.class) {
            Navigator.openTayContacts(home, new View(home));
        } else {
            Navigator.openTay(home, new View(home));
        }
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Opens the messages from the notification the app shows for a TAU or a smile back. */
    private ThinkingAboutYouWihtSlideLayout openFromNotification(String sender) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first makes get(0) below the notification just posted.
        notifications.cancelAll();
        // notifySmileBack is used for both a TAU and a smile back, with the text "<sender> is
        // thinking about you".
        NotificationHelper.getInstance().notifySmileBack(app, sender, sender + " is thinking about you");
        // The intent saved in the notification's PendingIntent is what tapping it would start, so
        // it is replayed into the messages screen.
        Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(ThinkingAboutYouWihtSlideLayout.class, intent).setup().get();
    }

    /** The newest message row once the log has arrived. */
    private View row(ThinkingAboutYouWihtSlideLayout tay) throws Exception {
        final RecyclerView list = (RecyclerView) tay.findViewById(R.id.connection_list);
        waitFor(new Condition() {
            public boolean met() {
                // The wait ends only when the log is stored, the first row is bound, and that
                // row's note_tv is GONE.
                return !AppDataStore.getTauLogs(app).isEmpty() && list.findViewHolderForAdapterPosition(0) != null
                        && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.note_tv).getVisibility() == View.GONE;
            }
        });
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                // Matches only if the latest toast text is exactly the expected string.
                return text.equals(OnboardingSteps.lastToast());
            }
        });
    }

    private Map<String, String> waitForPush(final String userId) throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                return !server.pushes(userId).isEmpty();
            }
        });
        // Once at least one push is recorded, they are taken from the server and the last is
        // returned; with two pushes, index 1 is returned.
        List<Map<String, String>> pushes = server.takePushes(userId);
        return pushes.get(pushes.size() - 1);
    }
}
