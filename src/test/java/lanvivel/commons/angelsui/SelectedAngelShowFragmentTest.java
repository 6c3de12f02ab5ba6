/*
 * Checks the invite-status fragment against a local test server. The test invites two address-book
 * contacts, records an answer for one of them, runs invitee retrieval and hosts the fragment in
 * the safety screen. After forcing a layout it reads the row texts and expects the resend label on
 * the unanswered row only. It taps that row to raise the re-invite dialog, then presses the
 * invite-more button and checks that the fragment area now holds the invite fragment.
 */
package lanvivel.commons.angelsui;

import android.app.Application;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.userdata.MyInviteesRetrieveService;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.SafetySteps.addressBook;
import static covenet.testing.SafetySteps.invite;
import static covenet.testing.SafetySteps.closeScreens;
import static covenet.testing.SafetySteps.openSafetyScreen;
import static covenet.testing.SafetySteps.runServices;
import static covenet.testing.SafetySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite status of my safety contacts, shown on the safety screen (which implements its listener): the people
 * I invited as my address book names them, those who have not answered with a resend button, a tap on a row asks
 * to re-invite, and "Invite more" opens the invite list.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedAngelShowFragmentTest {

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
    public void showsInviteStatusAndReinvites() throws Exception {
        addressBook("Bala", BALA, "Chitra", CHITRA);
        String bala = server.registerUser(BALA, "Bala");
        String me = signedInUser(app, server, ME, "Asha");
        invite(server, me, BALA, CHITRA);
        // Only the first contact gets a status; the second stays unanswered, which the single
        // resend label below relies on.
        JsonObject accepted = new JsonObject();
        accepted.addProperty("inviterUserId", me);
        accepted.addProperty("inviteeUserId", bala);
        accepted.addProperty("acceptStatus", 1);
        AppTestSupport.call(server, "POST", "userInvitationStatus", accepted);
        // Retrieval runs before the screen opens, so the fragment finds both invitees already
        // stored.
        AppDataStore.startInviteesService(app);
        runServices(MyInviteesRetrieveService.class);

        FragmentActivity screen = (FragmentActivity) openSafetyScreen();
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.wizard_fragment_area_rl, new SelectedAngelShowFragment()).commitNow();
        // The test commits the fragment directly, so the test also makes its area visible.
        View area = screen.findViewById(R.id.wizard_fragment_area_rl);
        area.setVisibility(View.VISIBLE);
        final RecyclerView list = (RecyclerView) area.findViewById(R.id.selected_angels_lv_contacts);
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        // A RecyclerView creates its children only during layout, so the decor is measured and
        // laid out at 480 by 800; the row children and the bounds used by the tap below exist only
        // after this.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Row texts are joined with '|', as the substrings show. Splitting on the label and
        // subtracting one counts how often it appears: one label gives two pieces, and 2 - 1 = 1.
        // A label at the very end would lose its trailing empty piece and count one short.
        String rows = texts(list);
        assertTrue(rows, rows.contains("Bala|+919800000002|"));
        assertTrue(rows, rows.contains("Chitra|+919800000003|Resend Invite|"));
        assertEquals(1, rows.split("Resend Invite").length - 1);

        // Child 1 is the second row; the tap lands 10 px in from its left edge and halfway down,
        // in list coordinates.
        View chitra = list.getChildAt(1);
        tap(list, chitra.getLeft() + 10, chitra.getTop() + chitra.getHeight() / 2);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Do u want to Re-Invite?"));
        ShadowDialog.getLatestDialog().dismiss();

        // idle lets the replace transaction run before the fragment area is inspected.
        area.findViewById(R.id.selected_angels_invite_more_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.wizard_fragment_area_rl)
                instanceof AngelInviteFragment);
    }

    /**
     * Dispatches a down and an up 50 ms apart at one point through the view itself, so the list's
     * own touch handling sees a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
