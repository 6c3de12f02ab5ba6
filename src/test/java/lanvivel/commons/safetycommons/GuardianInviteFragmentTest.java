/*
 * Seeds the device address book with three contacts, registers one of them on the local server,
 * signs in as another user and opens the safety screen. Calling onAddRequested on the screen
 * stands in for the safety lists asking to add guardians, and the invite must then show in the
 * wizard area listing the three contacts. The submit button must stay disabled with two contacts
 * picked and become enabled at three. Submitting must hide the wizard area, leave three nominees
 * on the server and in AppDataStore, push a message to the registered contact, and show the
 * guardian pager.
 */
package lanvivel.commons.safetycommons;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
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

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.addressBook;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting guardians: when the safety lists ask the safety screen to add guardians, the guardian invite opens over
 * it; at least three picked contacts are nominated on the server (a registered one gets the request pushed), stored,
 * and the invite closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardianInviteFragmentTest {

    /**
     * The signed-in user's number and the one contact that also gets a server account.
     */
    private static final String ME = "+919800000001", BALA = "+919800000002";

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
    public void nominatesAtLeastThreePickedContacts() throws Exception {
        // The arguments alternate name and number; only the second number is registered below, so
        // only that contact can receive a push.
        addressBook("Bala", BALA, "Chitra", "+919800000003", "Devi", "+919800000004");
        String bala = server.registerUser(BALA, "Bala");
        String me = signedInUser(app, server, ME, "Asha");

        final Activity screen = openSafetyScreen();
        ((SelectedGuardianShowFragment.SelectedGuardianInviteFragmentInteractionListener) screen).onAddRequested();
        // Idling the main looper lets the pending UI work for the invite run before its views are
        // looked up.
        shadowOf(getMainLooper()).idle();
        View invite = screen.findViewById(R.id.wizard_fragment_area_rl);
        final RecyclerView contacts = (RecyclerView) invite.findViewById(R.id.guardian_invite_lv_contacts);
        waitFor(new Condition() {
            public boolean met() {
                // The contacts load into the list later, and waiting for three items means every
                // address book entry is shown.
                return contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 3;
            }
        });
        View submit = invite.findViewById(R.id.guardian_invite_submit_button);
        tapRow(contacts, "Bala");
        tapRow(contacts, "Chitra");
        // Two picked contacts are below the minimum of three, so submit must still be disabled.
        assertFalse(submit.isEnabled());
        tapRow(contacts, "Devi");
        assertTrue(submit.isEnabled());
        submit.performClick();

        waitFor(new Condition() {
            public boolean met() {
                // The wizard area is hidden once the invite closes after submitting.
                return screen.findViewById(R.id.wizard_fragment_area_rl).getVisibility() == View.GONE;
            }
        });
        // The server lists all three picked contacts as nominees, not only the registered one.
        JsonArray nominated = AppTestSupport.call(server, "GET", me + "/usernominees", null).getAsJsonArray("data");
        assertEquals(3, nominated.size());
        assertEquals(3, AppDataStore.getNominees(app).size());
        // Only the first push queued for the registered contact is checked, by its messageType.
        assertEquals("YOU_WERE_NOMINATED_REMOVED_MESSAGE", server.pushes(bala).get(0).get("messageType"));
        // After the invite closes, the safety screen shows its guardian pager.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.responsibility_angel_edit_fragment_pager).getVisibility());
    }
}
