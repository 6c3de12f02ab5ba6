/*
 * Hosts each safety list fragment in turn inside an open safety screen, which acts as its
 * listener, after the store and server have been seeded. show swaps the fragment into the wizard
 * area and waits until its RecyclerView has rows; firstRow then builds and binds row 0 on its own
 * for text checks and clicks. The contacts list's submit button must lead to the guardian invite,
 * and accepting in the responsibilities list must set acceptStatus 1 on the server.
 */
package lanvivel.commons.safetycommons;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import lanvivel.commons.userdata.MyInviteesRetrieveService;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.invite;
import static covenet.testing.SafetySteps.nominate;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.runServices;
import static covenet.testing.SafetySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The safety lists the safety screen hosts as their listener: my safety contacts (whose add button opens the
 * guardian invite) and the people I am responsible for, where a nomination is accepted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedGuardianShowFragmentTest {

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
    public void listsMyContactsAndWhomIAmResponsibleFor() throws Exception {
        // Chitra is my invitee, and Kiran nominates me as guardian, so each list has one row.
        server.registerUser("+919800000003", "Chitra");
        final String kiran = server.registerUser("+919800000009", "Kiran");
        String me = signedInUser(app, server, "+919800000001", "Asha");
        invite(server, me, "+919800000003");
        nominate(server, kiran, "+919800000001");
        AppDataStore.startInviteesService(app);
        runServices(MyInviteesRetrieveService.class);
        // The safety screen is opened first because the fragments below are shown inside its
        // wizard area and use it as their host.
        FragmentActivity screen = (FragmentActivity) openSafetyScreen();

        View mine = show(screen, new SelectedGuardianShowFragment());
        // The row's texts, joined with |, begin with the capitalised name and then the number.
        assertTrue(texts(firstRow(mine)).startsWith("CHITRA|+919800000003|"));
        // The main looper is idled so the transaction started by the submit button has run before
        // the wizard area is checked.
        mine.findViewById(R.id.guardian_invite_submit_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.wizard_fragment_area_rl)
                instanceof GuardianInviteFragment);

        // Replacing the wizard area again puts the responsibilities list where the guardian invite
        // was.
        View responsible = show(screen, new ResponsibilitiesFragment());
        View kiransRequest = firstRow(responsible);
        assertTrue(texts(kiransRequest).startsWith("KIRAN|"));
        kiransRequest.findViewById(R.id.contact_item_action_button).performClick();
        // The wait ends when the server holds a push for Kiran, which shows the acceptance was
        // sent.
        waitFor(new Condition() {
            public boolean met() {
                return !server.pushes(kiran).isEmpty();
            }
        });
        // On the server, Kiran's first nominee, me, now carries acceptStatus 1.
        JsonArray kiransGuardians = AppTestSupport.call(server, "GET", kiran + "/usernominees", null)
                .getAsJsonArray("data");
        assertEquals(1, kiransGuardians.get(0).getAsJsonObject().get("acceptStatus").getAsInt());
    }

    /** Shows the list in the screen's wizard area, once it has its rows. */
    private View show(FragmentActivity screen, Fragment list) throws InterruptedException {
        // commitNow runs the replacement at once, so the fragment's view exists on the next line.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.wizard_fragment_area_rl, list).commitNow();
        final RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.guardian_invite_lv_contacts);
        // The adapter may be set only after data arrives, so both a non-null adapter and at least
        // one item are waited for.
        waitFor(new Condition() {
            public boolean met() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
            }
        });
        return list.getView();
    }

    /**
     * Builds a view holder of type 0 and binds position 0 directly, without waiting for the
     * RecyclerView to lay out its children.
     */
    private static View firstRow(View list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.guardian_invite_lv_contacts);
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, 0);
        return holder.itemView;
    }
}
