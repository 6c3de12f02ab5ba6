/*
 * Runs the invite flow against a local test server. The test seeds three address-book entries,
 * registers one of them, signs in, grants contact access, installs a package with the messaging
 * app's name and stores the referral templates read from the server. It opens the invite list from
 * the safety screen, picks two rows and submits. It then checks that the server and the local
 * store each hold two invitees, that the registered contact got a push, and that the share button
 * targets that package and finishes the screen.
 */
package lanvivel.commons.angelsui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

import java.util.concurrent.TimeUnit;

import java.util.List;
import java.util.Map;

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
import static covenet.testing.SafetySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting safety contacts from the safety screen: the contacts icon opens the invite list of the address book, the
 * picked people are invited on the server (a registered one gets the invitation pushed), and the screen then offers
 * to send the invite on WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class AngelInviteFragmentTest {

    /**
     * The third address-book number appears only inline, since nothing about it is asserted.
     */
    private static final String ME = "+919800000001", BALA = "+919800000002", CHITRA = "+919800000003";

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
    public void invitesPickedContactsThenOffersWhatsApp() throws Exception {
        addressBook("Bala", BALA, "Chitra", CHITRA, "Devi", "+919800000004");
        final String bala = server.registerUser(BALA, "Bala");
        final String me = signedInUser(app, server, ME, "Asha");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The share intent checked at the end must carry this package name.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // the invite templates, as the dashboard fetched them before
        AppDataStore.saveAppReferralResponse(app, AppTestSupport.call(server, "GET", "app/referral", null).toString());

        final Activity screen = openSafetyScreen();
        screen.findViewById(R.id.addContacts).performClick();
        // idle runs the main-looper work queued by the click, such as the fragment transaction,
        // before the area is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wizard_fragment_area_rl).getVisibility());
        final RecyclerView contacts = (RecyclerView) screen.findViewById(R.id.guardian_angel_invite_lv_contacts);
        // Three rows, one per address-book entry, whether the contact is registered or not.
        waitFor(new Condition() {
            public boolean met() {
                return contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 3;
            }
        });
        // The third entry stays unpicked, which is why both invitee counts below are two.
        tapRow(contacts, "Bala");
        tapRow(contacts, "Chitra");
        screen.findViewById(R.id.guardian_angel_invite_submit_button).performClick();

        // Waits until the WhatsApp panel is visible and its share button exists.
        waitFor(new Condition() {
            public boolean met() {
                return screen.findViewById(R.id.invite_fragment_whatsapp).getVisibility() == View.VISIBLE
                        && screen.findViewById(R.id.invite_whatsApp) != null;
            }
        });
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the invite list tells the screen again
        // The server's invitee list for the signed-in user is read from its data array.
        JsonArray invited = AppTestSupport.call(server, "GET", me + "/userinvitee", null).getAsJsonArray("data");
        assertEquals(2, invited.size());
        assertEquals(2, AppDataStore.getInvitees(app).size());
        // Only the registered contact has pushes to read, and its first push must be the
        // invitation notice, judged by message type.
        List<Map<String, String>> pushed = server.pushes(bala);
        assertEquals("YOU_WERE_INVITED_REMOVED_MESSAGE", pushed.get(0).get("messageType"));
        assertTrue(texts(screen.findViewById(R.id.invite_fragment_whatsapp)).contains("Invite your Guardians on WhatsApp."));

        // The share intent is the next activity started on the shadow application, and its text
        // must begin with the expected invite line.
        screen.findViewById(R.id.invite_whatsApp).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join my safety net"));
        assertTrue(screen.isFinishing());
    }
}
