/*
 * Opens the network screen under Robolectric against a local test server in two tests. The first
 * links the user with a recipient through the Thinking About You config and accept calls and
 * stores the accepted connection locally. It checks the safety message, the zero step progress and
 * the SEND button, then presses SEND and waits for both the recipient's push and the toast. The
 * second stores one invitee with a bundled image, draws the safety ring by hand and checks that
 * its one button starts the safety dashboard action.
 */
package lanvivel.commons.clovenetwork;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.TauTestSupport;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My network overview of a signed-up user whose special one accepted: the safety, steps and Thinking About You
 * sections, and SEND, which the server delivers to the special one.
 */
@RunWith(RobolectricTestRunner.class)
public class CloveNetworkActivityTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendReachesTheAcceptedSpecialOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String me = signedInUser(app, server, "+919855555555", "Meera");
        final String arjun = server.registerUser("+919866666666", "Arjun");
        // This call is made as the signed-in user; the reply's data holds the new connection id,
        // which addresses the accept call.
        JsonObject config = new JsonObject();
        config.addProperty("recipientName", "Arjun");
        config.addProperty("recipientMobileNumber", "+919866666666");
        int id = TauTestSupport.call(server, me, "POST", "thinkingAboutYou/config", config).getAsJsonObject("data")
                .get("connectionId").getAsInt();
        // The accept is made as the recipient, and its data object is what gets stored locally
        // next.
        JsonObject connection = TauTestSupport.call(server, arjun, "GET",
                "thinkingAboutYou/connection/" + id + "/accept", null).getAsJsonObject("data");
        AppDataStore.saveTauConnection(app, new Gson().fromJson(connection, TAUConnectionModel.class));
        // Pushes already queued for the recipient are taken here, so the first push read after
        // SEND comes from SEND and not from setup.
        server.takePushes(arjun);

        // setup takes the activity through create, start and resume before the checks.
        CloveNetworkActivity screen = Robolectric.buildActivity(CloveNetworkActivity.class).setup().get();
        // No invitees are stored in this test, and the weak-network message is expected.
        assertEquals("Your Safety Network is weak. Add at least 5 Safety Contacts.",
                ((TextView) screen.findViewById(R.id.safety_stenght_status_msg)).getText().toString());
        DonutProgress steps = (DonutProgress) screen.findViewById(R.id.fitness_circle_progress);
        // getProgress is cast to int for the comparison; a positive max shows that a goal is set
        // even at zero steps.
        assertEquals(0, (int) steps.getProgress());
        assertTrue(steps.getMax() > 0);
        Button send = (Button) screen.findViewById(R.id.btn_think_of_clover);
        assertEquals("SEND", send.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.change_tau_connection).getVisibility());

        send.performClick();
        // Waits for both effects of SEND, since the push and the toast need not arrive together.
        waitFor(new Condition() {
            public boolean met() {
                return !server.pushes(arjun).isEmpty() && ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("THINKING_ABOUT_YOU", server.pushes(arjun).get(0).get("messageType"));
        // The toast has a custom view, so its text is read from that view.
        assertEquals("Message sent to Arjun", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void tappingACloverInTheSafetyRingOpensTheSafetyClovers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919855555555", "Meera");
        // One invitee whose picture is an android.resource URI to a drawable in the app, so the
        // ring has an image it can load locally.
        AppDataStore.saveInvitees(app, new Gson().<ArrayList<MyInviteesModel>>fromJson("[{\"nomineeUser\":{\"dpUrl\":"
                + "\"android.resource://com.renvaria.android.covenet/drawable/clove_logo_icon\"}}]",
                new TypeToken<ArrayList<MyInviteesModel>>() { }.getType()));

        final CloveNetworkActivity screen = Robolectric.buildActivity(CloveNetworkActivity.class).setup().get();
        final ViewGroup ring = (ViewGroup) screen.findViewById(R.id.circcularview);
        // Polls until the ring clears its will-not-draw flag, before the draw by hand below.
        waitFor(new Condition() {
            public boolean met() {
                return !ring.willNotDraw();
            }
        });
        // The ring adds its buttons when it is drawn, which Robolectric leaves to the test.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        // One button for the single stored invitee.
        assertEquals(1, ring.getChildCount());
        ring.getChildAt(0).performClick();
        // The started intent is matched by its action string, not by a component.
        assertEquals("SafetyDashboard", shadowOf(screen).getNextStartedActivity().getAction());
    }
}
