/*
 * Tests the services that fetch the signed-in user's safety network parts (invitees, nominees,
 * responsibilities and angel networks) from a fresh AppServer and store them in AppDataStore. Each
 * test seeds the server directly, starts services through AppDataStore and then runs them with
 * runServices; results are checked in the stored lists and on the safety screen that is already
 * open. The server is stopped after every test, and the screens opened during it are closed before
 * that.
 */
package lanvivel.commons.userdata;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.groupsOnceShown;
import static covenet.testing.SafetySteps.invite;
import static covenet.testing.SafetySteps.list;
import static covenet.testing.SafetySteps.nominate;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.row;
import static covenet.testing.SafetySteps.runServices;
import static covenet.testing.SafetySteps.text;
import static org.junit.Assert.assertEquals;

/**
 * The safety data services: each fetches my part of the safety network from the server, stores it and posts it, and
 * the open safety screen shows what changed on the server meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrieveServicesTest {

    /**
     * Phone numbers of the signed-in user and of the people it invites and nominates.
     */
    private static final String ME = "+919800000001", BALA = "+919800000002", GITA = "+919800000007";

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
    public void fetchStoreAndPostMyNetwork() throws Exception {
        String bala = server.registerUser(BALA, "Bala");
        server.registerUser(GITA, "Gita");
        String kiran = server.registerUser("+919800000009", "Kiran");
        long acme = server.addOrganization("Acme Security", "", false);
        final String me = signedInUser(app, server, ME, "Asha");
        invite(server, me, BALA);
        nominate(server, me, GITA);
        nominate(server, kiran, ME);
        JsonObject joined = new JsonObject();
        joined.addProperty("userId", me);
        joined.addProperty("organizationList", String.valueOf(acme));
        joined.addProperty("status", "1");
        // Status 1 with the organization id as a string makes the user join the organization that
        // the angel network service returns later.
        AppTestSupport.call(server, "PUT", "acceptRejectOrganization", joined);
        // Only the invitee service runs before the safety screen opens, so the screen first shows
        // the invitation to Bala still unanswered.
        AppDataStore.startInviteesService(app);
        runServices(MyInviteesRetrieveService.class);
        final Activity screen = openSafetyScreen();
        groupsOnceShown(screen, "My Safety Contacts");

        JsonObject accepted = new JsonObject();
        accepted.addProperty("inviterUserId", me);
        accepted.addProperty("inviteeUserId", bala);
        accepted.addProperty("acceptStatus", 1);
        // Bala accepts after the screen is already open; the services run again below so the open
        // screen can show the change.
        AppTestSupport.call(server, "POST", "userInvitationStatus", accepted);
        AppDataStore.startInviteesService(app);
        AppDataStore.startNomineesService(app);
        AppDataStore.startResponsibilitiesService(app);
        AppDataStore.startAngelNetworkService(app);
        runServices(MyInviteesRetrieveService.class, MyNomineessRetrieveService.class,
                MyResponsibilitiesRetrieveService.class, AngelNetworkRetrieveService.class);

        // Each assertion checks the list that one of the four services stored.
        assertEquals(1, AppDataStore.getInvitees(app).get(0).getAcceptStatus());
        assertEquals(GITA, AppDataStore.getNominees(app).get(0).getNomineeMobileNumber());
        assertEquals("Kiran", AppDataStore.getResponsibilities(app).get(0).getCreator().getName());
        assertEquals("Acme Security", AppDataStore.getAngelNetworks(app).get(0).getName());
        waitFor(new Condition() {
            public boolean met() {
                View bala = row(list(screen), "My Safety Contacts", "Bala");
                // An empty action button text on Bala's row marks the invitation as accepted.
                return bala != null && text(bala, R.id.contact_item_action_button).isEmpty()
                        && row(list(screen), "I am a Guardian for", "Kiran") != null;
            }
        });
    }

    @Test
    public void organizationServiceStopsWhenTheServerIsDown() throws Exception {
        signedInUser(app, server, ME, "Asha");
        server.stop();
        AppDataStore.startAngelNetworkService(app);
        runServices(AngelNetworkRetrieveService.class);
    }
}
