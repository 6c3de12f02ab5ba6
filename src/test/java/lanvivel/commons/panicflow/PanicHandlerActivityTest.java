/*
 * A Robolectric test exercises the older PanicHandlerActivity against a local AppServer started
 * fresh for each test, with CloveApiClient pointed at it. Server state is set up through AppServer
 * and PanicTestSupport: Asha is in panic with Ravi as her guardian, Kiran is a helper who has
 * accepted, and invitations run from Ravi to Lata and from Lata to Kiran. The test walks from the
 * SOS button to the map and opens Kiran's menu. It then checks the call, share and relationship
 * actions through the server, the SMS shadow and toasts.
 */
package lanvivel.commons.panicflow;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.ViewGroup;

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
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.PanicTestSupport;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.PanicTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older panic screen and its map: from the SOS view to the map of everyone in the panic, where tapping a
 * person opens their menu (call, share the needy's location, relationship with the needy).
 */
@RunWith(RobolectricTestRunner.class)
public class PanicHandlerActivityTest {

    private AppServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        // This must come before any request; the port is chosen by start(0), so the URL is only
        // known at this point.
        CloveApiClient.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The dialog of the fragment shown with the tag, once it shows the text. */
    private static Dialog dialog(final PanicHandlerActivity screen, final String tag, final String text) throws Exception {
        final Dialog[] dialog = new Dialog[1];
        waitFor(new Condition() {
            public boolean met() {
                DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
                dialog[0] = fragment == null ? null : fragment.getDialog();
                return dialog[0] != null && texts(dialog[0].getWindow().getDecorView()).contains(text);
            }
        });
        return dialog[0];
    }

    @Test
    public void mapMenuCallsSharesAndShowsTheRelationship() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        final String kiran = server.registerUser("+919800000005", "Kiran");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        String lata = server.registerUser("+919800000006", "Lata");
        // Ravi invites Lata and Lata invites Kiran; the relationship dialog later is expected to
        // list this chain as "Lata | Ravi | ".
        PanicTestSupport.call(server, "POST", "invitePeople/" + ravi, "{\"contacts\":[{\"phoneNumber\":\"+919800000006\"}]}");
        PanicTestSupport.call(server, "POST", "invitePeople/" + lata, "{\"contacts\":[{\"phoneNumber\":\"+919800000005\"}]}");
        PanicTestSupport.moveTo(server, ravi, 12.9800, 77.6000);
        PanicTestSupport.moveTo(server, kiran, 12.9716, 77.6146);
        String code = server.raisePanic(asha, 12.9716, 77.5946);
        PanicTestSupport.call(server, "POST", "cloveUserAcceptsToHelp", "{\"cloveNetUserId\":\"" + kiran
                + "\",\"panicCode\":\"" + code + "\",\"acceptStatus\":1}");
        // Clears Kiran's pending pushes, so the later PANIC_ALERT_MESSAGE check can only pass
        // because of the forward from the menu.
        server.takePushes(kiran);

        Intent intent = new Intent(app, PanicHandlerActivity.class).putExtra("panic-message-key",
                PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE")));
        final PanicHandlerActivity screen = Robolectric.buildActivity(PanicHandlerActivity.class, intent).setup().get();
        screen.findViewById(R.id.fragment_sos_tellme_button).performClick();
        final ViewGroup[] map = new ViewGroup[1];
        waitFor(new Condition() {
            public boolean met() {
                // Once loaded, the map is the container's first child and holds three markers:
                // Asha, Ravi and Kiran, in the order asserted next.
                map[0] = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.panic_handler_container)).getChildAt(0);
                return map[0] != null && map[0].getChildCount() == 3;
            }
        });
        assertTrue(texts(map[0]), texts(map[0]).startsWith("Asha 12.97160, 77.59460 | Ravi 12.98000, 77.60000 | Kiran "));
        // Child 2 is Kiran's marker, by the order asserted above.
        map[0].getChildAt(2).performClick();
        Dialog kiransMenu = dialog(screen, "MapSideMenuDialogFragment", "Relationship with Asha");
        String shown = texts(kiransMenu.getWindow().getDecorView());
        // The travel estimate is for the trip from Kiran's position (12.9716, 77.6146) to Asha's
        // (12.9716, 77.5946), as the app computes it.
        assertTrue(shown, shown.contains("Kiran") && shown.contains("Call Kiran") && shown.contains("8 mins (2.17 kms)")
                && shown.contains("Share Asha's Location"));

        kiransMenu.findViewById(R.id.tv_mapDialog_call).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return PanicTestSupport.toast().contains("Connecting your call…");
            }
        });
        // takeCalls for Ravi's number returns the bridged calls he placed; exactly one, to Kiran,
        // is expected.
        assertEquals("[+919800000005]", server.takeCalls("+919800000001").toString());

        kiransMenu.findViewById(R.id.tv_mapDialog_fwdTicket).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return PanicTestSupport.toast().contains("Successfully forwarded Location to Kiran");
            }
        });
        assertTrue(PanicTestSupport.push(server, kiran, "PANIC_ALERT_MESSAGE") != null);
        // Forwarding also sends an SMS to Kiran's number through SmsManager.
        assertEquals("+919800000005", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        kiransMenu.findViewById(R.id.tv_mapDialog_relationship).performClick();
        dialog(screen, "relationship_dialog", "Your relationship with Asha");
        // The second lookup waits until the names have loaded into the placeholder before reading
        // it.
        assertEquals("Lata | Ravi | ", texts(dialog(screen, "relationship_dialog", "Ravi").findViewById(R.id.ll_relDialog_namePlaceHolder)));
    }
}
