/*
 * Drives the buddy screens end to end against a test server started fresh for each test. Each test
 * seeds users, buddy links, requests and walks on that server, then opens a screen through the
 * same navigator calls the home dashboard uses. It acts on rows and waits for the server to record
 * the result. The open and rowOf helpers turn a navigator call into a live activity and poll its
 * list until a named row appears, while pushes, sentRequests and buddyCount read back what the
 * server sent or holds. Polling with waitFor is needed throughout because the screens load and
 * post their data asynchronously.
 */
package lanvivel.commons.fitnesscommons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import unnamed.CloveHelper;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buddies: their progress and a reaction to it, managing requests and buddies, and the other side (a buddy who
 * gets a request, accepts it and cheers back), each screen opened from the home dashboard's bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessBuddiesTest {

    /**
     * Phone numbers of the four test users. Each test registers only the ones it needs, and
     * request bodies name a user by one of these numbers rather than by user id.
     */
    private static final String ASHA = "+919800000001", BALA = "+919800000002", CHITRA = "+919800000003",
            DEVI = "+919800000004";

    /**
     * Replaced in every setUp and stopped in tearDown, so users, buddies and pushes from one test
     * are not seen by the next.
     */
    private AppServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = FitnessTestHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Any value other than "progress" opens the manage screen. A bare home activity and a fresh
     * view are handed to the navigator. The intent it starts is then read back and used to build
     * and set up the activity class it names, so the screen receives exactly the intent the
     * navigator built.
     */
    private static Activity open(String bubble) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(home);
        if (bubble.equals("progress")) {
            Navigator.openFitnessBuddiesProgress(home, view);
        } else {
            Navigator.openManageFitnessBuddies(home, view);
        }
        // Robolectric records the started intent instead of launching it, so the target activity
        // has to be built here by hand.
        Intent opened = shadowOf(home).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class), opened).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in the intent that cannot be loaded fails the test as an assertion
            // rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the list row showing the given text once it exists. The one-element array carries
     * the row out of the anonymous condition, which cannot assign a local variable of this method.
     */
    private static View rowOf(final Activity activity, final int listId, final String text) throws Exception {
        final View[] found = new View[1];
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Lays the activity out again on every poll so rows added since the previous
                // attempt can be found.
                FitnessTestHost.layout(activity);
                found[0] = FitnessTestHost.row((android.view.ViewGroup) activity.findViewById(listId), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Keeps only the pushes of one messageType. It walks the list from the end so that removing an
     * entry never shifts one still to be checked. The list returned by the server is filtered in
     * place and returned.
     */
    private List<Map<String, String>> pushes(String userId, String type) {
        List<Map<String, String>> all = server.pushes(userId);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!all.get(i).get("messageType").equals(type)) {
                all.remove(i);
            }
        }
        return all;
    }

    /** Sends the reaction the buddy's card offers, with the message typed over the suggested one. */
    private static void react(View card, String message) {
        card.findViewById(R.id.cheer_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cheer_dialog_tv2)).setText(message);
        // The counter is 180 minus the typed length. For example, an 11-character message must
        // read "169 characters left".
        assertEquals((180 - message.length()) + " characters left",
                ((TextView) dialog.findViewById(R.id.characterCount)).getText().toString());
        // Sending goes through the dialog's own button, so the card's real send path is what
        // reaches the server.
        dialog.findViewById(R.id.cheer_dialog_button).performClick();
    }

    @Test
    public void buddiesProgressShowsGoalsAndSendsAReaction() throws Exception {
        // Only the first user is signed in on the device; the second exists only on the server and
        // is linked as a buddy there.
        String asha = AppTestSupport.signedInUser(app, server, ASHA, "Asha Rao");
        final String bala = server.registerUser(BALA, "Bala Iyer");
        FitnessTestHost.makeBuddies(server, asha, BALA, "Bala", bala);
        // With 10000 and 9000 passed for today, the card is expected to show 9000 steps and 9000
        // of 10000 = 90% of goal.
        FitnessTestHost.walkToday(server, bala, CloveHelper.todayDateString(), 10000, 9000);

        Activity progress = open("progress");
        View card = rowOf(progress, R.id.buddy_recycler_view, "Bala Iyer");
        assertEquals("9000", ((TextView) card.findViewById(R.id.steps_achieved)).getText().toString());
        assertEquals("90% of goal", ((TextView) card.findViewById(R.id.text_progress)).getText().toString());
        assertEquals("Cheer ", ((TextView) card.findViewById(R.id.cheer_text)).getText().toString());

        react(card, "Go Bala go!");
        // The cheer reaches the server asynchronously, so the push is polled for before its JSON
        // is read.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !pushes(bala, "FITNESSBUDDY_CHEER_MESSAGE").isEmpty();
            }
        });
        String cheer = pushes(bala, "FITNESSBUDDY_CHEER_MESSAGE").get(0).get("messageJsonString");
        // Checks the raw JSON text for each field, with the sender's display name coming from the
        // signed-in account.
        assertTrue(cheer, cheer.contains("\"type\":\"CHEER\"") && cheer.contains("\"message\":\"Go Bala go!\"")
                && cheer.contains("\"senderUserName\":\"Asha Rao\""));
        // The confirmation toast may appear after the push, so it gets its own wait.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return "Cheer sent!".equals(FitnessTestHost.latestToast());
            }
        });
    }

    /** A buddy's card tells the steps still to go to the goal. */
    @Test
    public void buddiesProgressShowsTheStepsLeft() throws Exception {
        String asha = AppTestSupport.signedInUser(app, server, ASHA, "Asha Rao");
        String bala = server.registerUser(BALA, "Bala Iyer");
        FitnessTestHost.makeBuddies(server, asha, BALA, "Bala", bala);
        FitnessTestHost.walkToday(server, bala, CloveHelper.todayDateString(), 10000, 9000);

        View card = rowOf(open("progress"), R.id.buddy_recycler_view, "Bala Iyer");
        // The 10000 target minus 9000 walked leaves 1000.
        assertEquals("1000", ((TextView) card.findViewById(R.id.steps_left_tv)).getText().toString());
    }

    @Test
    public void manageBuddiesAcceptsARequest() throws Exception {
        final String asha = AppTestSupport.signedInUser(app, server, ASHA, "Asha Rao");
        String chitra = server.registerUser(CHITRA, "Chitra Das");
        // The third user sends the request to the signed-in user's number, so it shows on the
        // manage screen as an incoming request.
        FitnessTestHost.call(server, "POST", "fitness/buddy/request", chitra,
                "{\"clovers\":[{\"name\":\"Asha\",\"mobileNumber\":\"" + ASHA + "\"}]}");

        final Activity manage = open("manage");
        View request = rowOf(manage, R.id.buddies_recycler_view, "Chitra Das");
        TextView accept = (TextView) request.findViewById(R.id.accept_button);
        assertEquals("Accept", accept.getText().toString());
        accept.performClick();

        final ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.buddies_recycler_view);
        // After accepting, the request group must disappear and leave a single "My Buddies" group,
        // which is why the group count is checked along with the title.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                ExpandableListAdapter groups = list.getExpandableListAdapter();
                return groups.getGroupCount() == 1 && groups.getGroup(0).equals("My Buddies");
            }
        });
        // The adapter's children are FitnessCloverData, so the accepted requester is read back as
        // the first buddy.
        assertEquals("Chitra Das", ((FitnessCloverData) list.getExpandableListAdapter().getChild(0, 0)).getName());
        // The server must agree that the signed-in user now has exactly one buddy, the requester.
        JsonArray buddies = FitnessTestHost.call(server, "GET", "fitness/buddy", asha, null).getAsJsonObject("data")
                .getAsJsonArray("fitnessBuddies");
        assertEquals(1, buddies.size());
        assertEquals("Chitra Das", buddies.get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Rejecting a received request, inviting again and withdrawing a sent one, and unfriending a buddy, which
     * also drops that buddy's cheers from the messages.
     */
    @Test
    public void manageBuddiesRejectsReinvitesWithdrawsAndUnfriends() throws Exception {
        // Sets up one of each case for the same user: an existing buddy, an incoming request and
        // an outgoing invite.
        final String asha = AppTestSupport.signedInUser(app, server, ASHA, "Asha Rao");
        String bala = server.registerUser(BALA, "Bala Iyer");
        String chitra = server.registerUser(CHITRA, "Chitra Das");
        final String devi = server.registerUser(DEVI, "Devi Nair");
        FitnessTestHost.makeBuddies(server, asha, BALA, "Bala", bala);
        FitnessTestHost.call(server, "POST", "fitness/buddy/request", chitra,
                "{\"clovers\":[{\"name\":\"Asha\",\"mobileNumber\":\"" + ASHA + "\"}]}");
        FitnessTestHost.call(server, "POST", "fitness/buddy/request", asha,
                "{\"clovers\":[{\"name\":\"Devi\",\"mobileNumber\":\"" + DEVI + "\"}]}");
        // A stored cheer from the existing buddy, which unfriending is expected to delete.
        FitnessDatabase.getInstance().insertNotification(bala, "Bala Iyer", "CHEER", "Keep going!", "05-Mar, 09:15");
        // Takes the invitee's pushes from the original invite, so the wait after the re-invite
        // passes only on a new push.
        server.takePushes(devi);

        // On the incoming request's row, the delete button rejects the request.
        final Activity manage = open("manage");
        ((TextView) rowOf(manage, R.id.buddies_recycler_view, "Chitra Das").findViewById(R.id.delete_button)).performClick();
        // Rejecting notifies the requester with an accept/reject push whose JSON carries REJECTED.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !pushes(server.userIdByPhone(CHITRA), "FITNESSBUDDY_ACCEPT_REJECT_REQUEST_MESSAGE").isEmpty();
            }
        });
        assertTrue(pushes(server.userIdByPhone(CHITRA), "FITNESSBUDDY_ACCEPT_REJECT_REQUEST_MESSAGE").get(0)
                .get("messageJsonString").contains("\"requestStatus\":\"REJECTED\""));

        ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.buddies_recycler_view);
        // Groups are found by title rather than by position, since the set of groups changes as
        // requests are handled.
        list.expandGroup(groupOf(list, "Invites Sent"));
        // On a sent invite, the accept button is relabelled Re-invite.
        TextView reinvite = (TextView) rowOf(manage, R.id.buddies_recycler_view, "Devi").findViewById(R.id.accept_button);
        assertEquals("Re-invite", reinvite.getText().toString());
        reinvite.performClick();
        // Re-inviting must both push to the invitee and show the re-invite dialog fragment, found
        // by the tag held in the string resource.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !server.pushes(devi).isEmpty() && ((FragmentActivity) manage).getSupportFragmentManager()
                        .findFragmentByTag(manage.getString(R.string.re_invite_dialog)) != null;
            }
        });

        // The group is expanded again before this lookup instead of relying on its earlier state.
        list.expandGroup(groupOf(list, "Invites Sent"));
        rowOf(manage, R.id.buddies_recycler_view, "Devi").findViewById(R.id.delete_button).performClick();
        // Deleting a sent invite withdraws it. The wait ends when the server lists no requests
        // sent by the user.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return sentRequests(asha) == 0;
            }
        });

        list.expandGroup(groupOf(list, "My Buddies"));
        TextView unfriend = (TextView) rowOf(manage, R.id.buddies_recycler_view, "Bala Iyer").findViewById(R.id.delete_button);
        // On a buddy's row, the delete button reads Unfriend.
        assertEquals("Unfriend", unfriend.getText().toString());
        unfriend.performClick();
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Unfriending must remove the buddy on the server and also the stored notification
                // from that buddy.
                return buddyCount(asha) == 0 && FitnessDatabase.getInstance().getAllNotifications().isEmpty();
            }
        });
    }

    /**
     * Index of the group with that title; the test fails if no group matches.
     */
    private static int groupOf(ExpandableListView list, String title) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (list.getExpandableListAdapter().getGroup(i).equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no group " + title);
    }

    /**
     * Counts only requests whose fromUserId is the given user, so incoming requests are ignored.
     * Checked exceptions become AssertionError so the method can be called from the conditions'
     * met methods, which declare none.
     */
    private int sentRequests(String userId) {
        try {
            JsonArray open = FitnessTestHost.call(server, "GET", "fitness/buddy/request", userId, null)
                    .getAsJsonObject("data").getAsJsonArray("buddyRequests");
            int sent = 0;
            for (int i = 0; i < open.size(); i++) {
                sent += open.get(i).getAsJsonObject().get("fromUserId").getAsString().equals(userId) ? 1 : 0;
            }
            return sent;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Number of buddies the server lists for the user, with errors wrapped as in sentRequests.
     */
    private int buddyCount(String userId) {
        try {
            return FitnessTestHost.call(server, "GET", "fitness/buddy", userId, null).getAsJsonObject("data")
                    .getAsJsonArray("fitnessBuddies").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The other side: Bala gets Asha's request on the server, accepts it on his phone and cheers her walk. */
    @Test
    public void buddyAcceptsTheRequestAndCheersBack() throws Exception {
        // The requester exists only on the server, and the invitee is the user signed in on the
        // device.
        final String asha = server.registerUser(ASHA, "Asha Rao");
        FitnessTestHost.call(server, "POST", "fitness/buddy/request", asha,
                "{\"clovers\":[{\"name\":\"Bala\",\"mobileNumber\":\"" + BALA + "\"}]}");
        AppTestSupport.signedInUser(app, server, BALA, "Bala Iyer");
        // The requester's walk gives the progress screen a card to react to once the two are
        // buddies.
        FitnessTestHost.walkToday(server, asha, CloveHelper.todayDateString(), 10000, 6000);

        Activity manage = open("manage");
        rowOf(manage, R.id.buddies_recycler_view, "Asha Rao").findViewById(R.id.accept_button).performClick();
        // Waits for the acceptance push back to the requester before opening progress, so the
        // buddy link exists when that screen loads.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !pushes(asha, "FITNESSBUDDY_ACCEPT_REJECT_REQUEST_MESSAGE").isEmpty();
            }
        });

        Activity progress = open("progress");
        react(rowOf(progress, R.id.buddy_recycler_view, "Asha Rao"), "Nice walk, Asha!");
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !pushes(asha, "FITNESSBUDDY_CHEER_MESSAGE").isEmpty();
            }
        });
        // Parsing the JSON lets each field be compared exactly rather than by substring.
        JsonObject cheer = new com.google.gson.Gson().fromJson(
                pushes(asha, "FITNESSBUDDY_CHEER_MESSAGE").get(0).get("messageJsonString"), JsonObject.class);
        assertEquals("Bala Iyer", cheer.get("senderUserName").getAsString());
        assertEquals("CHEER", cheer.get("type").getAsString());
        assertEquals("Nice walk, Asha!", cheer.get("message").getAsString());
    }
}
