/*
 * Drives the safety screen end to end against an in-process AppServer: each test seeds users and
 * invitations on the server, runs the retrieve services so AppDataStore holds the lists, opens the
 * screen and then clicks rows in its expandable list or in a SafetyRecyclerViewListAdapter built
 * by hand. Results are checked both in the views and by reading the server back through
 * AppTestSupport.call. Every test starts a fresh server and points CloveApiClient at it before any
 * service or screen runs, and the screens are closed before the server stops.
 */
package lanvivel.commons.safetycommons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.userdata.MyInviteesRetrieveService;
import lanvivel.commons.userdata.MyNomineessRetrieveService;
import lanvivel.commons.userdata.MyResponsibilitiesRetrieveService;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.groupsOnceShown;
import static covenet.testing.SafetySteps.invite;
import static covenet.testing.SafetySteps.list;
import static covenet.testing.SafetySteps.nominate;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.row;
import static covenet.testing.SafetySteps.runServices;
import static covenet.testing.SafetySteps.text;
import static covenet.testing.SafetySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My safety network, on the safety screen the dashboard opens: the people I invited, the people who invited me
 * (answered from the list), the DND banner, and re-inviting someone who has not answered yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyFragmentTest {

    /**
     * Phone numbers of the three people these tests mostly use; each test registers the others it
     * needs under these numbers or under its own literal numbers.
     */
    private static final String ME = "+919800000001", BALA = "+919800000002", CHITRA = "+919800000003";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    /**
     * Runs before each test, so the server and the API client base URL are in place before
     * signedInUser or any retrieve service makes a request.
     */
    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    /**
     * Screens are closed before the server stops, so nothing left open on a screen is still
     * talking to a server that is gone.
     */
    @After
    public void stopServer() {
        closeScreens();
        server.stop();
    }

    /**
     * Chitra is an invitee of mine who has not answered, and Bala has invited me, so each group of
     * the list has one row with a pending action.
     */
    @Test
    public void showsMyNetworkAndAcceptsAnInvitation() throws Exception {
        final String bala = server.registerUser(BALA, "Bala");
        server.registerUser(CHITRA, "Chitra");
        final String me = signedInUser(app, server, ME, "Asha");
        invite(server, me, CHITRA);
        invite(server, bala, ME);
        // The DND status set here is what the banner check below depends on: with it, the
        // whitelist layout's joined texts end in the register prompt.
        server.setDndStatus(ME, "DND");
        // The invitee service is started and then run, so AppDataStore holds the invitees before
        // the screen opens and reads them.
        AppDataStore.startInviteesService(app);
        runServices(MyInviteesRetrieveService.class);

        final Activity screen = openSafetyScreen();
        // Waits until the responsibilities group is shown, which means the screen has loaded both
        // groups this test reads.
        SafetyExpandableListAdapter list = groupsOnceShown(screen, "I am a Safety Contact for");
        assertTrue(texts(screen.findViewById(R.id.linear_layout_dnd_whitelist)).endsWith("Register Now!|"));

        View chitra = row(list, "My Safety Contacts", "Chitra");
        // An invitee who has not answered shows RE-INVITE on the action button.
        assertEquals("RE-INVITE", text(chitra, R.id.contact_item_action_button));
        chitra.findViewById(R.id.contact_item_action_button).performClick();
        // The re-invite dialog is shown through the fragment manager, so the main looper is idled
        // before the dialog is looked up by its tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment reinvite = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("re_invite_dialog");
        // The dialog text is read from the dialog window's decor view, which is where the message
        // TextView lives.
        assertTrue(text(reinvite.getDialog().getWindow().getDecorView(), R.id.dialog_message_tv)
                .startsWith("Asha added you as a clover"));
        reinvite.dismiss();

        View fromBala = row(list, "I am a Safety Contact for", "Bala");
        assertEquals("Accept", text(fromBala, R.id.contact_item_action_button));
        // Accepting Bala's invitation makes the app answer on the server; the wait ends when the
        // server has a push for Bala, which shows the answer went through.
        fromBala.findViewById(R.id.contact_item_action_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return !server.pushes(bala).isEmpty();
            }
        });
        // The server is read back for Bala's invitees: an acceptStatus of 1 on the first entry is
        // the accepted answer.
        JsonObject balasInvitees = AppTestSupport.call(server, "GET", bala + "/userinvitee", null);
        assertEquals(1, balasInvitees.getAsJsonArray("data").get(0).getAsJsonObject().get("acceptStatus").getAsInt());

        // After the responsibilities service runs again, the list is looked up anew on each check;
        // the row counts as accepted once its action button text is empty.
        runServices(MyResponsibilitiesRetrieveService.class);
        waitFor(new Condition() {
            public boolean met() {
                View row = row(list(screen), "I am a Safety Contact for", "Bala");
                return row != null && text(row, R.id.contact_item_action_button).isEmpty();
            }
        });
    }

    /**
     * Gita is my accepted guardian and my only one, and Hari is Gita's accepted invitee, so Hari
     * is in my second level; Chitra is a plain invitee.
     */
    @Test
    public void removesContactsButNotTheLastGuardian() throws Exception {
        String chitra = server.registerUser(CHITRA, "Chitra");
        String gita = server.registerUser("+919800000007", "Gita");
        String hari = server.registerUser("+919800000008", "Hari");
        String me = signedInUser(app, server, ME, "Asha");
        invite(server, me, CHITRA);
        nominate(server, me, "+919800000007");
        // answer posts an acceptance with acceptStatus 1, here for the nomination from me to Gita
        // and below for Gita's invitation of Hari.
        answer(server, "userNominationStatus", "cloveUserId", me, "nomineeId", gita);
        invite(server, gita, "+919800000008");
        answer(server, "userInvitationStatus", "inviterUserId", gita, "inviteeUserId", hari);
        AppDataStore.startInviteesService(app);
        AppDataStore.startNomineesService(app);
        runServices(MyInviteesRetrieveService.class, MyNomineessRetrieveService.class);

        Activity screen = openSafetyScreen();
        View chitrasIcon = row(groupsOnceShown(screen, "My Safety Contacts"), "My Safety Contacts", "Chitra")
                .findViewById(R.id.contact_guardian_selected_iv);
        // This test clicks the guardian icon twice to remove a contact; the checks that follow
        // rely on both clicks.
        chitrasIcon.performClick();
        chitrasIcon.performClick();
        runServices(MyInviteesRetrieveService.class);
        // The contact is gone both from the local store, after the invitee service runs again, and
        // from the server's list of my invitees.
        assertEquals(0, AppDataStore.getInvitees(app).size());
        assertEquals(0, AppTestSupport.call(server, "GET", me + "/userinvitee", null).getAsJsonArray("data").size());

        // the guardian and the second level, as the safety lists of the Clove app show them
        ArrayList<Object> items = new ArrayList<Object>(AppDataStore.getNominees(app));
        // The second-level network is fetched straight from the server and parsed with Gson into
        // the same response type the app uses.
        SecondLevelNetworkApiResponse second = new Gson().fromJson(AppTestSupport.call(server, "GET",
                "getMySecondLevelNetwork/" + me, null).toString(), SecondLevelNetworkApiResponse.class);
        // With one nominee and one second-level entry, the items are Gita at position 0 and Hari
        // at position 1, the positions boundRow binds below.
        items.add(second.getData().get(0).toSecondLevelInvitee(second.getData().get(0)));
        // The first fragment in the screen's manager is taken as the SafetyFragment; if it were
        // another type the cast would fail the test.
        SafetyFragment safety = (SafetyFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .getFragments().get(0);
        // The live fragment is given for both listener parameters, so clicks in these detached
        // rows act on the open screen, as the fragment check below shows.
        SafetyRecyclerViewListAdapter lists = new SafetyRecyclerViewListAdapter(screen, items, safety, safety);

        View gitasIcon = boundRow(lists, 0).findViewById(R.id.contact_guardian_selected_iv);
        gitasIcon.performClick();
        gitasIcon.performClick();
        // Removing the last guardian is refused with a dialog titled Warning instead of a removal.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        // Its positive button leads to the guardian invite; the looper is idled so the fragment
        // transaction has run before the wizard area is checked.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.wizard_fragment_area_rl) instanceof GuardianInviteFragment);
        // The server still lists one nominee for me, so Gita was not removed.
        assertEquals(1, AppTestSupport.call(server, "GET", me + "/usernominees", null).getAsJsonArray("data").size());

        View harisIcon = boundRow(lists, 1).findViewById(R.id.contact_guardian_selected_iv);
        // A second-level entry has no such guard: after the two clicks and a nominee refresh, the
        // server returns an empty second-level network.
        harisIcon.performClick();
        harisIcon.performClick();
        runServices(MyNomineessRetrieveService.class);
        assertEquals(0, AppTestSupport.call(server, "GET", "getMySecondLevelNetwork/" + me, null)
                .getAsJsonArray("data").size());
    }

    /**
     * The deleted invitee must disappear from the screen's list without reopening the screen.
     */
    @Test
    public void aDeletedContactLeavesTheListAtOnce() throws Exception {
        server.registerUser(CHITRA, "Chitra");
        String me = signedInUser(app, server, ME, "Asha");
        // Chitra is registered and BALA is not; the unregistered invitee's row is found under the
        // label Contact 02.
        invite(server, me, CHITRA, BALA);
        AppDataStore.startInviteesService(app);
        runServices(MyInviteesRetrieveService.class);

        final Activity screen = openSafetyScreen();
        View chitrasIcon = row(groupsOnceShown(screen, "My Safety Contacts"), "My Safety Contacts", "Chitra")
                .findViewById(R.id.contact_guardian_selected_iv);
        chitrasIcon.performClick();
        chitrasIcon.performClick();
        // The list is fetched again on each check, because the row disappears only once the list
        // has been redrawn.
        waitFor(new Condition() {
            public boolean met() {
                return row(list(screen), "My Safety Contacts", "Chitra") == null;
            }
        });
        // The other invitee's row remains, so only the clicked contact was dropped.
        assertTrue(row(list(screen), "My Safety Contacts", "Contact 02") != null);
    }

    /**
     * Posts an acceptStatus of 1 to the given answer path; the key names differ between the
     * nomination and invitation endpoints, so the caller passes them.
     */
    private static void answer(AppServer server, String path, String ownerKey, String owner, String answererKey,
                               String answerer) throws Exception {
        JsonObject accepted = new JsonObject();
        accepted.addProperty(ownerKey, owner);
        accepted.addProperty(answererKey, answerer);
        accepted.addProperty("acceptStatus", 1);
        AppTestSupport.call(server, "POST", path, accepted);
    }

    /**
     * Builds a row without laying out any list: a view holder of view type 0 is created against a
     * throwaway RecyclerView and bound to the given position.
     */
    private View boundRow(SafetyRecyclerViewListAdapter adapter, int position) {
        SafetyRecyclerViewListAdapter.ViewHolder holder = adapter.createViewHolder(new RecyclerView(app), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Opens the safety screen twice over the same data; each must show the My Safety Contacts
     * group, so the second screen has to load its groups itself.
     */
    @Test
    public void aSecondSafetyScreenShowsTheNetworkToo() throws Exception {
        server.registerUser(CHITRA, "Chitra");
        String me = signedInUser(app, server, ME, "Asha");
        invite(server, me, CHITRA);
        AppDataStore.startInviteesService(app);
        runServices(MyInviteesRetrieveService.class);

        groupsOnceShown(openSafetyScreen(), "My Safety Contacts");
        groupsOnceShown(openSafetyScreen(), "My Safety Contacts");
    }
}
