/*
 * Runs a full panic-response round trip under Robolectric against a local AppServer, with a
 * signed-in user placed about 1.1 km from two panic raisers and the CloveNetService started by the
 * test. askedToHelp turns each pushed location request into a WillingToHelpActivity, and listedAs
 * reads back how the server lists the user for a panic code. The single test answers yes to the
 * first panic and checks the confirmation dialog, that the screen finishes and that the server
 * lists the user. It then answers no to a second panic and checks the toast and that the user is
 * missing from that panic's list.
 */
package lanvivel.commons.panichandlernew;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.PanicTestSupport;
import lanvivel.commons.inbox.model.CloveNetCMGetLocationMessage;
import lanvivel.commons.service.CloveNetService;
import unnamed.BusProvider;

import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user near a panic is asked by their background service whether they will help; the answer goes to the
 * server, which lists the willing ones with the panic and leaves out those who said no.
 */
@RunWith(RobolectricTestRunner.class)
public class WillingToHelpActivityTest {

    private AppServer server;
    private Application app;
    /**
     * Assigned only inside the test, so it is still null if the test fails before startService;
     * stopServer passes it to stop either way.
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

    /** The willing-to-help screen the service opens for the location request the panic pushed to this phone. */
    private Activity askedToHelp(String userId) {
        // The push result holds the request as JSON under "messageJsonString"; it is parsed into
        // the message class and posted on the shared bus, and the test then expects the app to
        // have started an activity from it.
        CloveNetCMGetLocationMessage request = new Gson().fromJson(PanicTestSupport.push(server, userId,
                "PANIC_GET_LOCATION_MESSAGE").get("messageJsonString"), CloveNetCMGetLocationMessage.class);
        BusProvider.getInstance().post(request);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so the buttons and text can be found and clicked
        // right away.
        return Robolectric.buildActivity(WillingToHelpActivity.class, opened).setup().get();
    }

    /** The willing_to_help value the server lists the user with for the panic, or null when not listed. */
    private String listedAs(String userId, String code) throws Exception {
        // Each call asks the server for every location of the panic code and returns the
        // willing_to_help string of the first entry whose userid matches.
        for (JsonElement e : PanicTestSupport.call(server, "POST", "getalllocation", "{\"panicCode\":\"" + code + "\"}")
                .getAsJsonObject("data").getAsJsonArray("otherUserData")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals(userId)) {
                return e.getAsJsonObject().get("willing_to_help").getAsString();
            }
        }
        // A null result means the server left the user out of otherUserData entirely.
        return null;
    }

    @Test
    public void nearbyUserSaysYesForOnePanicAndNoForAnother() throws Exception {
        String kiran = AppTestSupport.signedInUser(app, server, "+919800000005", "Kiran");
        String asha = server.registerUser("+919800000002", "Asha");
        String bala = server.registerUser("+919800000003", "Bala");
        // The device's last known location and the server-side position are set to the same point,
        // so the phone and the server agree on where the helper is.
        PanicTestSupport.lastKnownAt(app, 12.9716, 77.6046);
        PanicTestSupport.moveTo(server, kiran, 12.9716, 77.6046);
        service = PanicTestSupport.startService();

        // The panic is raised 0.01 degree of longitude west of the helper at the same latitude; at
        // 12.97 degrees one degree of longitude is about 111.3 × cos(12.97°) ≈ 108.5 km, so the
        // gap is about 1.08 km, shown below rounded to 1.1.
        String ashasCode = server.raisePanic(asha, 12.9716, 77.5946);
        final Activity yes = askedToHelp(kiran);
        assertEquals("Someone 1.1 kms away from you needs help. Are you willing to help?",
                ((android.widget.TextView) yes.findViewById(R.id.willing_to_help_tv)).getText().toString());
        yes.findViewById(R.id.willing_to_help_yes_button).performClick();
        // The yes answer reaches the server and comes back later, so the test polls until an
        // AlertDialog is on screen and showing.
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("Your response is recorded. You will be contacted if your help is needed.", ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the neutral button's click handling finish before the test
        // checks that the screen is closing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(yes.isFinishing());
        // "1" is the value the server lists a user with after a yes.
        assertEquals("1", listedAs(kiran, ashasCode));

        // A second panic from the same spot gives a new panic code, so the no answer is recorded
        // against a different panic than the yes.
        String balasCode = server.raisePanic(bala, 12.9716, 77.5946);
        final Activity no = askedToHelp(kiran);
        no.findViewById(R.id.willing_to_help_no_button).performClick();
        // The no path shows a toast instead of a dialog, so the screen finishing is what shows the
        // answer went through.
        waitFor(new Condition() {
            public boolean met() {
                return no.isFinishing();
            }
        });
        assertTrue(PanicTestSupport.toast().contains("Your response is recorded."));
        // After a no, the user is left out of the panic's list rather than listed with another
        // value.
        assertEquals(null, listedAs(kiran, balasCode));
    }
}
