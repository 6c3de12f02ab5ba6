/*
 * Tests the dialog CloveHelper.updatePanicDialog shows over the SOS screen for the panics a
 * guardian's phone still keeps. Each test signs in the guardian, lets other users name the
 * guardian's number, starts the network service, raises panics on the server and posts each panic
 * alert push on the bus as the phone would receive it. The dialog is shown on the main looper, so
 * each update is followed by idling that looper before the dialog is read. Panic end messages
 * posted on the bus remove panics, and an update with none left shows no dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.PanicTestSupport;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;

import static covenet.testing.PanicTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Panics a guardian's phone keeps while they last (newest first): the pending-panic dialog lists them, a tap
 * opens that panic's SOS screen, and the list empties as the panics end.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingPanicDialogTest {

    private AppServer server;
    private Application app;
    /**
     * Set inside each test once the guardian setup is done, and handed with the app and server to
     * PanicTestSupport.stop after the test.
     */
    private ServiceController<CloveNetService> service;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PanicTestSupport.startServer(app);
    }

    @After
    public void stopServer() {
        PanicTestSupport.stop(app, service, server);
    }

    @Test
    public void pendingPanicsAreListedOpenedAndDroppedWhenTheyEnd() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        String bala = server.registerUser("+919800000003", "Bala");
        // Both users name the signed-in guardian's number, so both of their panics reach this
        // phone.
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        PanicTestSupport.setGuardians(server, bala, "+919800000001");
        service = PanicTestSupport.startService();
        // Each raised panic is followed by the push it produced for the guardian, posted on the
        // bus as a panic alert; Bala's panic is raised second and is therefore the newest.
        String ashasCode = server.raisePanic(asha, 12.9716, 77.5946);
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE")));
        String balasCode = server.raisePanic(bala, 12.9816, 77.5946);
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE")));

        // The first alert started the SOS screen; the intent is taken from the application's
        // shadow to build it.
        Activity screen = Robolectric.buildActivity(DoNotPanicActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CloveHelper.updatePanicDialog(screen);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.pending_panic_recyclerview);
        // The dialog's list is measured and laid out by hand so the RecyclerView creates its row
        // views and getChildAt has children to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Newest first: Bala's panic, raised last, heads the list.
        assertEquals("Bala | Asha | ", texts(list));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoNotPanicActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped row opens the SOS screen for that row's panic, carried as a PanicMessage
        // under the panic-message-key extra.
        assertEquals(balasCode, ((PanicMessage) opened.getSerializableExtra("panic-message-key")).getPanicCode());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening a panic dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        BusProvider.getInstance().post(new CloveCMPanicEndMessage(ashasCode));
        BusProvider.getInstance().post(new CloveCMPanicEndMessage(balasCode));
        // Resets the record of dialogs, so the null below means the update after the two end
        // messages showed no dialog at all.
        ShadowDialog.reset();
        CloveHelper.updatePanicDialog(screen);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUpdatedListReplacesTheShownOne() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        service = PanicTestSupport.startService();
        server.raisePanic(asha, 12.9716, 77.5946);
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE")));
        Activity screen = Robolectric.buildActivity(DoNotPanicActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CloveHelper.updatePanicDialog(screen);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        CloveHelper.updatePanicDialog(screen);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second update dismisses the dialog shown by the first and shows a new one.
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
