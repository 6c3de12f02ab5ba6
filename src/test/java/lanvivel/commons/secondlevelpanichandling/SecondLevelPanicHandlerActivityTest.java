/*
 * Follows a second-level panic alert through the app: a guardian's invitee gets the alert, the SOS
 * screen opens, and its tell-me button opens SecondLevelPanicHandlerActivity, which shows the
 * needy as a marker and gives a driving distance from this phone's position. The viewer keeps
 * polling the server, learns when the panic ends, shows a dialog and finishes. The second test
 * closes the viewer before the end and checks over the bus that no end is reported afterwards.
 */
package lanvivel.commons.secondlevelpanichandling;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.PanicTestSupport;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.service.CloveNetService;
import unnamed.BusProvider;
import com.squareup.otto.Subscribe;

import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.PanicTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A panic passed on to the second level of the needy's network (the safety contacts of her guardian): the
 * alert opens the SOS screen and then the second-level viewer, which follows the needy on the map until the
 * panic is over.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondLevelPanicHandlerActivityTest {

    /** Hears a viewer report the end of a panic. */
    public static class PanicEnds {
        /**
         * Number of end messages posted on the bus while this listener was registered.
         */
        int count;

        @Subscribe
        public void onEnd(CloveCMPanicEndMessage end) {
            count++;
        }
    }

    /**
     * service is set only by the first test; the second never starts the background service.
     */
    private AppServer server;
    private Application app;
    private ServiceController<CloveNetService> service;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PanicTestSupport.startServer(app);
        // Coarse location is granted so the viewer can take the simulated position of this phone.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        PanicTestSupport.stop(app, service, server);
    }

    @Test
    public void secondLevelContactFollowsTheNeedyUntilThePanicIsOver() throws Exception {
        // Meena is Asha's guardian and has invited Ravi, who accepted, so Ravi is in the second
        // level of Asha's network.
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String meena = server.registerUser("+919800000004", "Meena");
        String asha = server.registerUser("+919800000002", "Asha");
        PanicTestSupport.setGuardians(server, asha, "+919800000004");
        PanicTestSupport.call(server, "POST", "invitePeople/" + meena, "{\"contacts\":[{\"phoneNumber\":\"+919800000001\"}]}");
        // The acceptance is posted with acceptStatus as the string 1.
        PanicTestSupport.call(server, "POST", "userInvitationStatus", "{\"inviterUserId\":\"" + meena
                + "\",\"inviteeUserId\":\"" + ravi + "\",\"acceptStatus\":\"1\"}");
        service = PanicTestSupport.startService();
        // The panic is raised at 12.9716, 77.5946, the point the map and the navigation intent are
        // checked against.
        String code = server.raisePanic(asha, 12.9716, 77.5946);

        // The second-level alert for Ravi is read back from the server's pushes and posted on the
        // bus as a PanicMessage.
        BusProvider.getInstance().post(PanicTestSupport.panicAlert(
                PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL")));
        // A second-level alert is not stored among the panic messages; it only opens the SOS
        // screen.
        assertEquals(0, ClovePanicPersistanceManager.getInstance().getPanicMessageCount(app));
        Intent sosIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DoNotPanicActivity.class.getName(), sosIntent.getComponent().getClassName());
        // Each started activity is checked by its intent's class name and then built with that
        // same intent, so its extras reach the next screen.
        Activity sos = Robolectric.buildActivity(DoNotPanicActivity.class, sosIntent).setup().get();
        sos.findViewById(R.id.fragment_sos_tellme_button).performClick();
        Intent viewer = shadowOf(sos).getNextStartedActivity();
        assertEquals(SecondLevelPanicHandlerActivity.class.getName(), viewer.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(SecondLevelPanicHandlerActivity.class, viewer).setup().get();

        // the needy on the map, and the way to her from where this phone is
        final ViewGroup map = (ViewGroup) screen.findViewById(R.id.second_level_panic_handler_map_fragment);
        // Ten seconds of main-looper time are run so the viewer's first poll has happened before
        // the map is checked.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(new Condition() {
            public boolean met() {
                return map.getChildCount() == 1;
            }
        });
        // The marker's text gives the needy's coordinates with five decimals.
        assertEquals("12.97160, 77.59460 | ", texts(map));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.6046);
        // This phone is put 0.01 degrees of longitude east of the needy.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        Button drive = screen.findViewById(R.id.second_level_panic_handler_drive_button);
        // At latitude 12.97 one degree of longitude is about 111.32 × cos(12.97°) ≈ 108.5 km, so
        // 0.01 degrees is about 1.085 km, shown as Drive 1.08 kms.
        assertEquals("Drive 1.08 kms", drive.getText().toString());
        map.getChildAt(0).performClick();
        // Clicking the marker opens a dialog whose texts give the name, the distance and how long
        // ago the alarm sounded.
        String popup = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(popup, popup.contains("Asha | 1.08 kms awayNOT moving / Sounded the alarm 00 minutes ago."));
        drive.performClick();
        // The drive button starts navigation to the needy's coordinates as the panic gave them.
        assertEquals("google.navigation:q=12.9716,77.5946", shadowOf(screen).getNextStartedActivity().getDataString());

        // Asha ends her panic: the viewer learns it at its next poll and closes
        PanicTestSupport.endPanic(server, asha, code);
        // Another ten seconds let the next poll run after the server has ended the panic.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(new Condition() {
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("This SOS is over.");
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_close_button).performClick();
        // Closing the end dialog finishes the viewer.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClosedViewerPollsNoMore() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String meena = server.registerUser("+919800000004", "Meena");
        String asha = server.registerUser("+919800000002", "Asha");
        PanicTestSupport.setGuardians(server, asha, "+919800000004");
        PanicTestSupport.call(server, "POST", "invitePeople/" + meena, "{\"contacts\":[{\"phoneNumber\":\"+919800000001\"}]}");
        PanicTestSupport.call(server, "POST", "userInvitationStatus", "{\"inviterUserId\":\"" + meena
                + "\",\"inviteeUserId\":\"" + ravi + "\",\"acceptStatus\":\"1\"}");
        String code = server.raisePanic(asha, 12.9716, 77.5946);
        // The viewer is started straight from an intent carrying the second-level alert under
        // panic-message-key, without going through the SOS screen.
        Intent viewer = new Intent(app, SecondLevelPanicHandlerActivity.class).putExtra("panic-message-key",
                PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL")));
        ActivityController<SecondLevelPanicHandlerActivity> screen =
                Robolectric.buildActivity(SecondLevelPanicHandlerActivity.class, viewer).setup();
        PanicTestSupport.settle();
        // The viewer is taken through pause, stop and destroy before the panic ends on the server.
        screen.pause().stop().destroy();

        // the panic ends after the viewer has closed: no poll of the closed viewer learns it
        PanicEnds ends = new PanicEnds();
        // The listener is registered only after the viewer has closed, so any end it counts comes
        // from a poll that went on after destroy.
        BusProvider.getInstance().register(ends);
        PanicTestSupport.endPanic(server, asha, code);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        PanicTestSupport.settle();
        BusProvider.getInstance().unregister(ends);
        // No end message was posted, so no poll ran after the viewer was closed.
        assertEquals(0, ends.count);
    }
}
