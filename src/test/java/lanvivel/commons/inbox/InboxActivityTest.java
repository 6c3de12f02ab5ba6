/*
 * Runs its own local server with no fitness setup, signs Meera in, and has Ravi nominate and
 * invite her through REST calls. The pushes the server queued for Meera are handed to the app's
 * messaging service as received messages, which fills the inbox store. The activity is then built
 * and laid out, and its cards are clicked or swiped. Answers are checked on both sides: as pushes
 * the server queues for Ravi, and as the outcome text added to the stored messages.
 */
package lanvivel.commons.inbox;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.firebaseservices.CloveFirebaseMessagingService;
import unnamed.CloveApiClient;
import unnamed.InboxStore;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox of a signed-up user: another user nominates and invites them on the server, the pushes reach the
 * app, and the user answers both cards from the inbox (the server tells the other user), then swipes a card
 * away and takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, and the API client is pointed at its base URL
        // so the app's calls reach it.
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a request body with one contact in a contacts array, the form both the nominee call
     * and the invite call take.
     */
    private static JsonObject contacts(String phone, String name) {
        JsonObject contact = new JsonObject();
        contact.addProperty("phoneNumber", phone);
        contact.addProperty("name", name);
        JsonArray list = new JsonArray();
        list.add(contact);
        JsonObject body = new JsonObject();
        body.add("contacts", list);
        return body;
    }

    /**
     * Finds the laid-out card whose message contains the text. It only sees rows that are children
     * after a layout, and fails the test rather than returning null.
     */
    private static View card(RecyclerView list, String textPart) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.message_text)).getText().toString().contains(textPart)) return card;
        }
        throw new AssertionError("no card with " + textPart);
    }

    /**
     * The window is taller than in the fitness helper so both cards are laid out at once.
     */
    private static void layout(InboxActivity inbox) {
        View root = inbox.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    @Test
    public void nominationAndInvitationAreAnsweredFromTheInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919822222222", "Meera");
        String raviId = server.registerUser("+919833333333", "Ravi");
        call(server, "POST", raviId + "/usernominees", contacts("+919822222222", "Meera"));
        call(server, "POST", "invitePeople/" + raviId, contacts("+919822222222", "Meera"));
        // The service is created but not started; its onMessageReceived is called directly for
        // each queued push.
        CloveFirebaseMessagingService push = Robolectric.buildService(CloveFirebaseMessagingService.class).create().get();
        for (Map<String, String> data : server.takePushes(server.userIdByPhone("+919822222222"))) {
            push.onMessageReceived(new RemoteMessage.Builder("app@gcm").setData(data).build());
        }
        // Running the looper lets work the service posted finish before the store is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, InboxStore.getInstance().getMessages(app).size());

        final InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        layout(inbox);
        assertEquals(2, list.getChildCount());
        // The invitation is accepted and the nomination declined, so each answer gives Ravi a
        // different push.
        card(list, "invited you").findViewById(R.id.button_yes).performClick();
        card(list, "wants you as a guardian").findViewById(R.id.button_no).performClick();
        // Answers are collected across polls, so pushes taken in earlier polls are kept until both
        // have arrived.
        final List<String> answers = new ArrayList<>();
        waitFor(new Condition() {
            public boolean met() {
                for (Map<String, String> m : server.takePushes(server.userIdByPhone("+919833333333"))) {
                    answers.add(m.get("messageType") + " " + m.get("messageJsonString"));
                }
                return answers.size() == 2;
            }
        });
        assertTrue(answers.toString(), answers.toString().contains("INVITEE_ACCEPT_REJECT_MESSAGE {\"inviteeUserId\""));
        assertTrue(answers.toString(), answers.toString().contains("Meera accepted your invitation"));
        assertTrue(answers.toString(), answers.toString().contains("Meera declined to be your guardian"));
        // The outcome is read from the store, which changes when the answer comes back, rather
        // than from the views.
        waitFor(new Condition() {
            public boolean met() {
                return answered(inbox, "You Rejected") && answered(inbox, "You Accepted");
            }
        });
        // The screen is laid out again so the cards show the answered text.
        layout(inbox);
        // An answered card no longer shows its yes button.
        assertEquals(View.GONE, card(list, "You Rejected").findViewById(R.id.button_yes).getVisibility());
        assertTrue(((TextView) card(list, "invited you").findViewById(R.id.message_text)).getText().toString()
                .endsWith("You Accepted"));

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The swipe goes through the activity's callback directly, and the store drops to one
        // message at once.
        inbox.swipeCallback.onSwiped(first, ItemTouchHelper.RIGHT);
        assertEquals(1, InboxStore.getInstance().getMessages(app).size());
        shadowOf(getMainLooper()).idle();
        // The looper run above shows the snackbar; its UNDO is found by text, matched ignoring
        // case, anywhere in the window.
        View undo = findByText(inbox.getWindow().getDecorView(), "UNDO");
        undo.performClick();
        assertEquals(2, InboxStore.getInstance().getMessages(app).size());
    }

    /**
     * Returns true once any stored message ends with the outcome, since answering adds it to the
     * end of the card's text.
     */
    private static boolean answered(InboxActivity inbox, String outcome) {
        for (lanvivel.commons.inbox.model.InboxMessageModel m : InboxStore.getInstance().getMessages(inbox)) {
            if (m.getMessage().endsWith(outcome)) return true;
        }
        return false;
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theCardLeftAfterASwipeIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919822222222", "Meera");
        String raviId = server.registerUser("+919833333333", "Ravi");
        call(server, "POST", raviId + "/usernominees", contacts("+919822222222", "Meera"));
        call(server, "POST", "invitePeople/" + raviId, contacts("+919822222222", "Meera"));
        CloveFirebaseMessagingService push = Robolectric.buildService(CloveFirebaseMessagingService.class).create().get();
        for (Map<String, String> data : server.takePushes(server.userIdByPhone("+919822222222"))) {
            push.onMessageReceived(new RemoteMessage.Builder("app@gcm").setData(data).build());
        }
        shadowOf(getMainLooper()).idle();
        final InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        layout(inbox);
        // The second card's text is kept before the first card is swiped, so the remaining card
        // can be found by that text afterwards.
        final String kept = ((TextView) list.getChildAt(1).findViewById(R.id.message_text)).getText().toString();
        inbox.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        shadowOf(getMainLooper()).idle();
        layout(inbox);
        // Finding the card by text rather than by position makes the click reach the card that was
        // kept.
        card(list, kept).findViewById(R.id.button_yes).performClick();
        waitFor(new Condition() {
            public boolean met() {
                // Answering adds " You Accepted" to the card's message, so the kept text plus that
                // ending marks this card as answered.
                return answered(inbox, kept + " You Accepted");
            }
        });
        // The inbox store is a shared instance reached through getInstance, so its messages are
        // cleared here to leave none for later tests.
        InboxStore.getInstance().saveMessages(app, new ArrayList<lanvivel.commons.inbox.model.InboxMessageModel>());
    }
}
