/*
 * Drives the guardian list fragment against a local test server. The test nominates one
 * address-book contact for the signed-in user, runs nominee retrieval, hosts the fragment in the
 * safety screen and checks that the single row shows its status views. It then posts a status
 * change for that nomination, reruns retrieval and waits until the row's status layout is gone.
 */
package lanvivel.commons.angelsandguardian;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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
import lanvivel.commons.userdata.MyNomineessRetrieveService;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.addressBook;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.nominate;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.runServices;
import static org.junit.Assert.assertEquals;

/**
 * My guardians as my address book names them, each with its answer: a guardian who has not answered shows the
 * resend row, and once the guardian accepts on the server the refreshed guardians update the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedGuardianAndAngelsShowFragmentTest {

    /**
     * One number serves the address-book entry, the server account and the nomination alike.
     */
    private static final String GITA = "+919800000007";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    /**
     * Each test gets its own server, and the API client is pointed at it before any request is
     * made.
     */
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
    public void showsGuardiansWithTheirAnswer() throws Exception {
        addressBook("Gita", GITA);
        String gita = server.registerUser(GITA, "Gita");
        String me = signedInUser(app, server, "+919800000001", "Asha");
        nominate(server, me, GITA);
        // runServices executes the retrieval service just requested, so the stored guardians exist
        // before the fragment is created.
        AppDataStore.startNomineesService(app);
        runServices(MyNomineessRetrieveService.class);
        FragmentActivity screen = (FragmentActivity) openSafetyScreen();
        SelectedGuardianAndAngelsShowFragment guardians = new SelectedGuardianAndAngelsShowFragment();
        // commitNow attaches the fragment synchronously, so getView below already returns its
        // view.
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.wizard_fragment_area_rl, guardians).commitNow();
        final RecyclerView rows = (RecyclerView) guardians.getView().findViewById(R.id.guardian_invite_lv_contacts);
        waitFor(new Condition() {
            public boolean met() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, gitasRow(rows).findViewById(R.id.llStatusLayout).getVisibility());
        assertEquals(View.VISIBLE, gitasRow(rows).findViewById(R.id.contact_item_status_text_tv).getVisibility());

        // The body carries the signed-in user's id and the guardian's server id, which name the
        // nomination made above.
        JsonObject accepted = new JsonObject();
        accepted.addProperty("cloveUserId", me);
        accepted.addProperty("nomineeId", gita);
        accepted.addProperty("acceptStatus", 1);
        AppTestSupport.call(server, "POST", "userNominationStatus", accepted);
        // Retrieval runs again so the store takes the new status, and the fragment that is already
        // open must then reflect it.
        AppDataStore.startNomineesService(app);
        runServices(MyNomineessRetrieveService.class);
        waitFor(new Condition() {
            public boolean met() {
                return gitasRow(rows).findViewById(R.id.llStatusLayout).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Creates and binds a detached holder for position 0 with view type 0 instead of reading a
     * laid-out child, so no layout pass is needed; each call also asserts the row's address-book
     * name.
     */
    private static View gitasRow(RecyclerView rows) {
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, 0);
        assertEquals("Gita", ((android.widget.TextView) holder.itemView.findViewById(R.id.contact_name_tv)).getText());
        return holder.itemView;
    }
}
