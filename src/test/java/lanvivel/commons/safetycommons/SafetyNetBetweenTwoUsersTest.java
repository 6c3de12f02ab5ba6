/*
 * Plays both sides of a safety net on one device, signing in first as the inviter and then as the
 * invitee against the same AppServer. The inviter picks a contact from a faked address book and
 * submits the invite from the screen, and the guardian nomination is sent straight to the server.
 * The invitee then accepts both requests from her own screen, and the inviter, signed in again
 * with fresh service runs, sees a nominee acceptStatus of 1 and an accepted row. The steps must
 * run in this order, and closeScreens between the two users keeps the screens of one user from
 * running on under the other.
 */
package lanvivel.commons.safetycommons;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.userdata.MyInviteesRetrieveService;
import lanvivel.commons.userdata.MyNomineessRetrieveService;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.signIn;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.addressBook;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.group;
import static covenet.testing.SafetySteps.groupsOnceShown;
import static covenet.testing.SafetySteps.list;
import static covenet.testing.SafetySteps.nominate;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.row;
import static covenet.testing.SafetySteps.runServices;
import static covenet.testing.SafetySteps.tapRow;
import static covenet.testing.SafetySteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two users build a safety net: Asha invites Bala from her safety screen and nominates her as guardian; Bala, once
 * signed in, finds both requests on her safety screen and accepts them; Asha's lists then show Bala as accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyNetBetweenTwoUsersTest {

    /**
     * The two phone numbers; Bala's is also the one stored in the faked address book, so the
     * picked contact matches her registered account.
     */
    private static final String ASHA = "+919800000001", BALA = "+919800000002";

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

    /**
     * One test, since each half depends on the state the previous half left on the server.
     */
    @Test
    public void invitedUserAcceptsAndInviterSeesIt() throws Exception {
        // The address book holds only Bala, and reading contacts is granted, so the invite list is
        // expected to end up with exactly one item.
        addressBook("Bala", BALA);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        final String asha = signedInUser(app, server, ASHA, "Asha");
        final Activity ashasScreen = openSafetyScreen();
        // The add button opens the invite list through a fragment transaction, so the main looper
        // is idled before the list is looked up.
        ashasScreen.findViewById(R.id.addContacts).performClick();
        shadowOf(getMainLooper()).idle();
        final RecyclerView contacts = (RecyclerView) ashasScreen.findViewById(R.id.guardian_angel_invite_lv_contacts);
        waitFor(new Condition() {
            public boolean met() {
                return contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 1;
            }
        });
        tapRow(contacts, "Bala");
        ashasScreen.findViewById(R.id.guardian_angel_invite_submit_button).performClick();
        // The WhatsApp share button becoming visible is taken as the sign that the invite has been
        // submitted.
        waitFor(new Condition() {
            public boolean met() {
                return ashasScreen.findViewById(R.id.invite_fragment_whatsapp).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the invite list tells the screen again
        // The guardian nomination goes straight to the server, after the invite, so Bala later
        // finds two requests from Asha.
        nominate(server, asha, BALA);
        closeScreens();

        // Signing in as Bala replaces Asha's session on this device.
        signedInUser(app, server, BALA, "Bala");
        Activity balasScreen = openSafetyScreen();
        // Waits until Bala's responsibilities group is shown before her rows are read.
        SafetyExpandableListAdapter requests = groupsOnceShown(balasScreen, "I am a Safety Contact for");
        // Both requests from Asha sit in the same group and are told apart by their type label.
        requestRow(requests, "Guardian").findViewById(R.id.contact_item_action_button).performClick();
        requestRow(requests, "Safety Contact").findViewById(R.id.contact_item_action_button).performClick();
        // Each acceptance pushes one message to Asha, so two pushes show that both answers reached
        // the server.
        waitFor(new Condition() {
            public boolean met() {
                return server.pushes(asha).size() == 2;
            }
        });
        closeScreens();

        // signIn is used for Asha, who is already registered, and her services are then run so the
        // local store is refreshed from the server.
        signIn(app, server, ASHA);
        AppDataStore.startInviteesService(app);
        AppDataStore.startNomineesService(app);
        runServices(MyInviteesRetrieveService.class, MyNomineessRetrieveService.class);
        // The only nominee, Bala, now carries acceptStatus 1.
        assertEquals(1, AppDataStore.getNominees(app).get(0).getAcceptStatus());
        final Activity ashasList = openSafetyScreen();
        // An empty action button on Bala's contact row is what marks the invitation as accepted.
        waitFor(new Condition() {
            public boolean met() {
                View bala = row(list(ashasList), "My Safety Contacts", "Bala");
                return bala != null && text(bala, R.id.contact_item_action_button).isEmpty();
            }
        });
    }

    /** Asha's request of the kind (the row's type label) in Bala's list. */
    private View requestRow(SafetyExpandableListAdapter list, String kind) {
        // Builds each child view of the responsibilities group in turn and returns the first whose
        // type label matches and whose name reads ASHA, the capitalised form the list shows names
        // in.
        int g = group(list, "I am a Safety Contact for");
        for (int c = 0; c < list.getChildrenCount(g); c++) {
            View row = list.getChildView(g, c, false, null, new FrameLayout(app));
            if (text(row, R.id.clover_type).equals(kind) && text(row, R.id.contact_name_tv).equals("ASHA")) {
                return row;
            }
        }
        // Reached only when no child matches, which fails the test with the kind asked for.
        throw new AssertionError("no " + kind + " request from Asha");
    }
}
