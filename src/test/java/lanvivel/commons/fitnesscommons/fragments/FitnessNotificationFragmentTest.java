/*
 * Seeds the fitness database with notifications dated out of insertion order and opens the
 * messages screen from a bare activity through the navigator. Rows are checked by the text in each
 * view holder. A swipe is driven by calling the fragment's ithc.onSwiped with the row's holder
 * rather than by a touch gesture, and Undo is the snackbar's action view. Each check depends on a
 * layout step, because holders and child rows exist only after the screen is measured and laid
 * out.
 */
package lanvivel.commons.fitnesscommons.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.FitnessMessagesActivity;
import lanvivel.commons.fitnesscommons.FitnessTestHost;
import lanvivel.commons.fitnesscommons.model.FitnessCheerEvent;
import unnamed.AppDataStore;
import unnamed.BusProvider;
import unnamed.Navigator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fitness messages, opened from the home dashboard's bubble: the cheers received, newest first and marked read
 * once shown; a swipe deletes one and Undo brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessNotificationFragmentTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = FitnessTestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Works only for positions that have a view holder, which needs a layout of the list after its
     * last change.
     */
    private static String message(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.notification_message_tv)).getText().toString();
    }

    /** The messages screen with its list laid out, the list's animations off. */
    private static RecyclerView openMessages(final FragmentActivity[] messages, final int rows) throws Exception {
        // The messages activity is built from the intent the navigator started. It is handed out
        // through the array because the method already returns the list.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openFitnessMessage(home, new View(home));
        messages[0] = (FragmentActivity) Robolectric.buildActivity(FitnessMessagesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) messages[0].findViewById(R.id.notification_recycler_view);
        // With no item animator, removed rows are not kept on as fading children, so after a
        // layout the child count matches the adapter.
        list.setItemAnimator(null);
        // Polls with layout until the expected number of rows are children, which also waits for
        // the fragment to load them.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                FitnessTestHost.layout(messages[0]);
                return list.getChildCount() == rows;
            }
        });
        return list;
    }

    private static void swipe(FragmentActivity messages, RecyclerView list, int position) {
        ((FitnessNotificationFragment) messages.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .ithc.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        // The looper is run and the screen laid out again so the holders match the list after the
        // delete.
        shadowOf(getMainLooper()).idle();
        FitnessTestHost.layout(messages);
    }

    /** After a delete and its undo the list still shows the newest cheer first. */
    @Test
    public void deleteAndUndoKeepNewestFirst() throws Exception {
        AppTestSupport.signedInUser(RuntimeEnvironment.getApplication(), server, "+919800000001", "Asha Rao");
        FitnessDatabase db = FitnessDatabase.getInstance();
        // The dates are 05-Mar, 06-Mar and 04-Mar in that order. Newest first is therefore Time to
        // move!, Keep going!, Well done!, which differs from the insertion order.
        db.insertNotification("7", "Bala Iyer", "CHEER", "Keep going!", "05-Mar, 09:15");
        db.insertNotification("8", "Devi Nair", "NUDGE", "Time to move!", "06-Mar, 10:00");
        db.insertNotification("7", "Bala Iyer", "CONGRATULATE", "Well done!", "04-Mar, 20:30");
        FragmentActivity[] opened = new FragmentActivity[1];
        RecyclerView list = openMessages(opened, 3);
        final FragmentActivity messages = opened[0];
        // Position 0 holds Time to move!, the newest; the two rows left keep their order.
        swipe(messages, list, 0);
        assertEquals("Keep going!", message(list, 0));
        assertEquals("Well done!", message(list, 1));

        // The snackbar appears after the swipe, so its action is awaited before being clicked.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return messages.findViewById(android.support.design.R.id.snackbar_action) != null;
            }
        });
        messages.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();
        FitnessTestHost.layout(messages);
        // Undo puts the deleted cheer back at the top, not at the end of the list.
        assertEquals("Time to move!", message(list, 0));
        assertEquals("Keep going!", message(list, 1));
        assertEquals("Well done!", message(list, 2));
    }

    /** A cheer that arrives after the last message was deleted is shown. */
    @Test
    public void cheerAfterTheLastDeleteIsShown() throws Exception {
        AppTestSupport.signedInUser(RuntimeEnvironment.getApplication(), server, "+919800000001", "Asha Rao");
        FitnessDatabase db = FitnessDatabase.getInstance();
        db.insertNotification("7", "Bala Iyer", "CHEER", "Keep going!", "05-Mar, 09:15");
        FragmentActivity[] messages = new FragmentActivity[1];
        RecyclerView list = openMessages(messages, 1);
        // Deletes the only row, leaving the list with nothing in it.
        swipe(messages[0], list, 0);

        db.insertNotification("8", "Devi Nair", "NUDGE", "Time to move!", "06-Mar, 10:00");
        // The new cheer is stored first and then announced on the bus; the test expects the
        // fragment to show what the database holds on this event.
        BusProvider.getInstance().getBus().post(new FitnessCheerEvent());
        FitnessTestHost.layout(messages[0]);
        // The list must be visible and show the new cheer even though it was emptied before.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Time to move!", message(list, 0));
    }

    @Test
    public void showsCheersNewestFirstAndDeletesWithUndo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.signedInUser(app, server, "+919800000001", "Asha Rao");
        FitnessDatabase db = FitnessDatabase.getInstance();
        db.insertNotification("7", "Bala Iyer", "CHEER", "Keep going!", "05-Mar, 09:15");
        db.insertNotification("8", "Devi Nair", "NUDGE", "Time to move!", "06-Mar, 10:00");
        db.insertNotification("7", "Bala Iyer", "CONGRATULATE", "Well done!", "04-Mar, 20:30");
        // The cheer count starts at 3 so that opening the screen can be seen to reset it.
        AppDataStore.setFitnessCheerCount(app, 3);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openFitnessMessage(home, new View(home));
        Intent opened = shadowOf(home).getNextStartedActivity();
        final FragmentActivity messages = (FragmentActivity) Robolectric.buildActivity(FitnessMessagesActivity.class, opened)
                .setup().get();
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.notification_recycler_view);
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                FitnessTestHost.layout(messages);
                return list.getChildCount() == 3;
            }
        });
        assertEquals("Time to move!", message(list, 0));
        assertEquals("Keep going!", message(list, 1));
        assertEquals("Well done!", message(list, 2));
        // Showing the cheers marks all three read in the database and clears the stored cheer
        // count.
        assertEquals(0, db.getUnreadNotificationCount());
        assertEquals(0, AppDataStore.getFitnessCheerCount(app));

        FitnessNotificationFragment fragment = (FitnessNotificationFragment) messages.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // There is no looper run or layout here: the delete reaches the database during onSwiped
        // itself, as the count of 2 shows.
        fragment.ithc.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(2, db.getAllNotifications().size());
        final View[] undo = new View[1];
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                undo[0] = messages.findViewById(android.support.design.R.id.snackbar_action);
                return undo[0] != null;
            }
        });
        undo[0].performClick();
        // Undo writes the cheer back, and it is first in the database's list again.
        assertEquals(3, db.getAllNotifications().size());
        assertEquals("Time to move!", db.getAllNotifications().get(0).getMessage());
    }
}
