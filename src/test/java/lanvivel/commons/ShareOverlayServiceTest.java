/*
 * Each test creates ShareOverlayService under Robolectric, finds its head among the window
 * manager's views and drives it with synthetic touch events, then reads which activity the tap
 * started and whether the service stopped itself. The first test starts the service from the
 * intent the invite screen's WhatsApp button queued; the second creates it directly after storing
 * an overlay type in the app-wide preferences.
 */
package lanvivel.commons;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import covenet.server.AppServer;

import lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity;
import lanvivel.commons.fitnesscommons.FitnessNewCloversInvitesActivity;
import lanvivel.commons.model.entities.WhatsAppOverlayType;
import unnamed.AppDataStore;
import unnamed.CloveHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share chat-head: after a WhatsApp invite the app draws its head over other apps, and a tap on it opens the
 * screen of the invite it came from (fitness buddies, or the safety screen) and removes the head.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareOverlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void headAfterAFitnessInviteOpensFitnessBuddies() throws Exception {
        // The invite templates as the dashboard fetched and stored them.
        AppServer server = new AppServer();
        server.start(0);
        // The "\A" delimiter makes the Scanner return the whole response as one token, stored as
        // if the dashboard had fetched it; the server is stopped before the invite screen opens.
        try (InputStream in = new URL(server.baseUrl() + "app/referral").openStream()) {
            AppDataStore.saveAppReferralResponse(app, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        server.stop();
        FitnessNewCloversInvitesActivity invites = Robolectric.buildActivity(FitnessNewCloversInvitesActivity.class)
                .setup().get();
        invites.showInviteOnWhatsApp();
        shadowOf(getMainLooper()).idle();
        invites.findViewById(R.id.invite_whatsApp).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        // Intents without a component or for other services are dropped from the queue until the
        // overlay service's own intent comes up.
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(ShareOverlayService.class.getName())) {
            started = shadowOf(app).getNextStartedService(); // the ones the invite screen and the libraries start
        }
        // Only create() is called, so the head being drawn below shows that it is added on create,
        // without a start command.
        ServiceController<ShareOverlayService> head = Robolectric.buildService(ShareOverlayService.class, started).create();
        List<View> drawn = heads();
        assertEquals(1, drawn.size());
        // Draining the started-activity queue means the next getNextStartedActivity after the tap
        // returns only what the tap opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the WhatsApp share or its store page, started before the head
        }

        tap(drawn.get(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FitnessManageBuddiesActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(shadowOf(head.get()).isStoppedBySelf());
        // The head's removal from the window manager is checked only after destroy.
        head.destroy();
        assertTrue(heads().isEmpty());
    }

    @Test
    public void tapOpensTheScreenOfTheStoredInviteTypeAndADragOnlyMovesTheHead() {
        CloveHelper.saveWhatsAppOverlayType(app, WhatsAppOverlayType.SAFETY_CONTACTS);
        ShareOverlayService head = Robolectric.buildService(ShareOverlayService.class).create().get();
        View view = heads().get(0);
        // The drag goes from (100,100) to (20,40), so the head's x ends at 20 - 100 = -80; the up
        // at the end of the drag must not count as a tap.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 20, 40);
        touch(view, MotionEvent.ACTION_UP, 20, 40);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-80, ((WindowManager.LayoutParams) view.getLayoutParams()).x);

        tap(view);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("SafetyDashboard", opened.getAction());
        assertTrue(shadowOf(head).isStoppedBySelf());

        // A guardian invite has no screen to open: the tap only closes the head.
        CloveHelper.saveWhatsAppOverlayType(app, WhatsAppOverlayType.GUARDIAN);
        // The first head was never destroyed, so its view stays in the window manager and the new
        // head is at index 1.
        ShareOverlayService guardianHead = Robolectric.buildService(ShareOverlayService.class).create().get();
        tap(heads().get(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(guardianHead).isStoppedBySelf());
    }

    /** The chat-heads drawn over other apps. */
    private List<View> heads() {
        List<View> heads = new ArrayList<>();
        // Only views holding the chat-head profile image count as heads, so other windows added by
        // the app are skipped.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (v.findViewById(R.id.chat_head_profile_iv) != null) {
                heads.add(v);
            }
        }
        return heads;
    }

    private static void tap(View head) {
        // Down and up only 3 and 2 pixels apart, small enough to be read as a tap and not a drag.
        touch(head, MotionEvent.ACTION_DOWN, 200, 300);
        touch(head, MotionEvent.ACTION_UP, 203, 302);
    }

    private static void touch(View head, int action, float x, float y) {
        // Down time and event time are the same instant, with no meta state.
        long now = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
