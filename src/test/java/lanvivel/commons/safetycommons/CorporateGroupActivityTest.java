/*
 * Sets up an organization with one location on the local server, signs in a user and makes the
 * user accept it through the acceptRejectOrganization API with status "1". The safety screen must
 * then list the organization under Corporate Network. Tapping that row must start
 * CorporateGroupActivity with subscribe set to "0", and that screen must load and show the
 * organization's details. Confirming the unsubscribe must finish the screen with RESULT_OK and
 * leave the user's organizationAccepted list empty on the server. After each test the screens are
 * closed before the server stops.
 */
package lanvivel.commons.safetycommons;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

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

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.groupsOnceShown;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An organization of my safety network: tapping it in the safety list opens its info page from the server, and
 * unsubscribing there (after confirming) takes me out of it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CorporateGroupActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        closeScreens();
        server.stop();
    }

    @Test
    public void showsTheOrganizationAndUnsubscribes() throws Exception {
        // The id returned here is the key for adding the location and for the acceptance request
        // below.
        long acme = server.addOrganization("Acme Security", "", false);
        server.addOrganizationLocation(acme, "1 Main Road", "Pune", "+912000000000", 12);
        String me = signedInUser(app, server, "+919800000001", "Asha");
        JsonObject joined = new JsonObject();
        joined.addProperty("userId", me);
        // organizationList is sent as a string, holding the one organization id here.
        joined.addProperty("organizationList", String.valueOf(acme));
        joined.addProperty("status", "1");
        // Calling the API directly makes the user a member before the safety screen first loads
        // its lists.
        AppTestSupport.call(server, "PUT", "acceptRejectOrganization", joined);

        Activity screen = openSafetyScreen();
        row(groupsOnceShown(screen, "Corporate Network"), "Corporate Network", "Acme Security").performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The test expects subscribe "0" in the started intent for an organization the user has
        // already accepted.
        assertEquals("0", opened.getStringExtra("subscribe"));
        final Activity info = Robolectric.buildActivity(CorporateGroupActivity.class, opened).setup().get();
        // The details come from the server, so the test waits until the org_details view is
        // visible.
        waitFor(new Condition() {
            public boolean met() {
                return info.findViewById(R.id.org_details).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Acme Security", ((TextView) info.findViewById(R.id.toolbar_title)).getText().toString());

        info.findViewById(R.id.sub_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return info.isFinishing();
            }
        });
        // The info screen returns RESULT_OK to the screen that opened it once the unsubscribe
        // completes.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        JsonObject user = AppTestSupport.call(server, "GET", "users/" + me, null).getAsJsonObject("data");
        // The server's user record now lists no accepted organization.
        assertEquals(0, user.getAsJsonArray("organizationAccepted").size());
    }
}
