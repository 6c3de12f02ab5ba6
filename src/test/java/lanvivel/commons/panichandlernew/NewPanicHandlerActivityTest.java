/*
 * Robolectric tests exercise NewPanicHandlerActivity, the newer panic dashboard, against a fresh
 * AppServer per test. openFromAlert takes the alert push a user received, opens the SOS screen
 * with it and follows its "tell me what" press into the dashboard, so each of the first two tests
 * reaches the dashboard the way a user would. One test has two guardians open the same panic and
 * see each other's actions until one of them closes it. Another presses each action button and
 * checks its record on the server and in the local log. The last checks that a destroyed dashboard
 * no longer reports the panic's end on the bus.
 */
package lanvivel.commons.panichandlernew;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.PanicTestSupport;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.smsmodule.PanicMessage;
import unnamed.AppDataStore;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import com.squareup.otto.Subscribe;

import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.PanicTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The responder's side of a panic with several users: Asha's panic reaches her guardians Ravi and Meena, who
 * open it from the SOS screen, see each other on the dashboard, act (drive, call), and Meena closes it, which
 * ends it on Ravi's screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPanicHandlerActivityTest {

    /** Hears a dashboard report the end of a panic. */
    public static class PanicEnds {
        /**
         * Incremented by onEnd and read by the test only after the listener has been unregistered.
         */
        int count;

        /**
         * Otto calls onEnd for each CloveCMPanicEndMessage posted while this instance is
         * registered.
         */
        @Subscribe
        public void onEnd(CloveCMPanicEndMessage end) {
            count++;
        }
    }

    private AppServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Location is granted so the SOS press goes straight to the dashboard instead of asking,
        // and CALL_PHONE is granted for the dialing steps.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The dashboard the SOS screen opens for the panic alert the user's phone got. */
    private Activity openFromAlert(String userId) throws Exception {
        // The alert is built from the push the server queued for this user, so the dashboard works
        // with the real panic code.
        PanicMessage alert = PanicTestSupport.panicAlert(PanicTestSupport.push(server, userId, "PANIC_ALERT_MESSAGE"));
        Activity sos = Robolectric.buildActivity(DoNotPanicActivity.class,
                new Intent(app, DoNotPanicActivity.class).putExtra("panic-message-key", alert)).setup().get();
        assertTrue(texts(sos.findViewById(R.id.fragment_sos_main_rl)).contains("Asha needs help!"));
        sos.findViewById(R.id.fragment_sos_tellme_button).performClick();
        Intent next = shadowOf(sos).getNextStartedActivity();
        assertEquals(NewPanicHandlerActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window, so views count as shown and can be laid out and clicked.
        return Robolectric.buildActivity(NewPanicHandlerActivity.class, next).setup().visible().get();
    }

    /** Lays the view out on a phone-sized screen and reads what it shows. */
    private static String shown(View view) {
        // Measures and lays out the whole window at 480 by 800 pixels, not just this view, because
        // a RecyclerView creates its child rows only during layout.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return texts(view);
    }

    private static int rows(Activity dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.panic_handler_list_recycler_view);
        // Returns 0 until the dashboard has set an adapter, so rows can be polled right after
        // setup.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void guardiansSeeEachOtherActAndClose() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String meena = server.registerUser("+919800000004", "Meena");
        String asha = server.registerUser("+919800000002", "Asha");
        // Both Ravi and Meena are guardians, so each phone receives the alert push.
        PanicTestSupport.setGuardians(server, asha, "+919800000001", "+919800000004");
        PanicTestSupport.moveTo(server, ravi, 12.9800, 77.6000);
        PanicTestSupport.moveTo(server, meena, 12.9600, 77.5800);
        final String code = server.raisePanic(asha, 12.9716, 77.5946);

        final Activity ravisScreen = openFromAlert(ravi);
        waitFor(new Condition() {
            public boolean met() {
                // The list is expected to hold two rows once the dashboard's first load has
                // arrived.
                return rows(ravisScreen) == 2;
            }
        });
        // Ravi sees Meena (and himself) in the list and everyone on the map, and drives to Asha
        String list = shown(ravisScreen.findViewById(R.id.panic_handler_list_container_rl));
        assertTrue(list, list.contains("Asha") && list.contains("Meena") && list.contains("You"));
        ravisScreen.findViewById(R.id.panic_handler_map_list_switch_icon_iv).performClick();
        String map = shown(ravisScreen.findViewById(R.id.panic_handler_map_container_rl));
        assertTrue(map, map.contains("Asha 12.97160, 77.59460") && map.contains("12.96000, 77.58000"));
        ravisScreen.findViewById(R.id.panic_state_driveButton).performClick();
        // The drive button is expected to start navigation to Asha's panic location, written to
        // four decimal places.
        assertEquals("google.navigation:q=12.9716,77.5946", shadowOf(ravisScreen).getNextStartedActivity().getDataString());
        // no security agency on the server: no "Call Security"
        assertFalse(shown(ravisScreen.findViewById(R.id.panic_handler_action_fragment_container)).contains("Call Security"));

        // Meena, on her phone, sees that Ravi is driving, and calls him through the server's call bridge
        PanicTestSupport.signInAs(app, server, meena);
        // The same test process now acts as Meena's phone, while Ravi's activity stays alive and
        // keeps polling.
        final Activity meenasScreen = openFromAlert(meena);
        waitFor(new Condition() {
            public boolean met() {
                // Ravi's drive was recorded on the server, so Meena's action area is expected to
                // report it.
                return texts(meenasScreen.findViewById(R.id.panic_handler_action_fragment_container)).contains("Ravi is driving to Asha");
            }
        });
        RecyclerView meenasList = meenasScreen.findViewById(R.id.panic_handler_list_recycler_view);
        shown(meenasList);
        // Rows are found by their text rather than by position, and shown() must run first so that
        // the child rows exist.
        for (int i = 0; i < meenasList.getChildCount(); i++) {
            if (texts(meenasList.getChildAt(i)).contains("Ravi")) {
                meenasList.getChildAt(i).performClick();
            }
        }
        // The call button is on the info dialog and the confirmation is on the dialog it opens;
        // each is found as the latest dialog at that moment.
        ShadowDialog.getLatestDialog().findViewById(R.id.user_info_call_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return PanicTestSupport.toast().contains("Connecting your call…");
            }
        });
        // The call goes through the server's bridge and is recorded under the caller's number,
        // which is Meena's.
        assertEquals("[+919800000001]", server.takeCalls("+919800000004").toString());

        // Meena finds Asha safe: the panic is closed on the server, and Ravi's screen learns it at its next poll
        meenasScreen.findViewById(R.id.panic_state_cancel_sos).performClick();
        // Confirms the close in the dialog that the cancel button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return meenasScreen.isFinishing();
            }
        });
        assertTrue(PanicTestSupport.toast().contains("You saved Asha"));
        // The server already reports the closing message for Ravi before his screen has polled.
        assertEquals("Asha was rescued by Meena", PanicTestSupport.call(server, "POST", "getalllocation",
                "{\"panicCode\":\"" + code + "\",\"userID\":\"" + ravi + "\"}").get("message").getAsString());
        // Ten seconds of main-looper time lets Ravi's dashboard run its next poll.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(new Condition() {
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Asha was rescued by Meena");
            }
        });
        // Dismissing the end dialog is what finishes Ravi's dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_close_button).performClick();
        assertTrue(ravisScreen.isFinishing());
    }

    @Test
    public void actionsOnTheDashboardReachTheServerAndTheLog() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        final String kiran = server.registerUser("+919800000005", "Kiran");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        PanicTestSupport.moveTo(server, ravi, 12.9800, 77.6000);
        PanicTestSupport.moveTo(server, kiran, 12.9700, 77.5900);
        final String code = server.raisePanic(asha, 12.9716, 77.5946);
        // With an agency on the server, "Call Security" is expected to appear, unlike in the test
        // above, which has none.
        server.addSecurityAgency("Shield Guards", "+918000000009", null);
        PanicTestSupport.call(server, "POST", "cloveUserAcceptsToHelp", "{\"cloveNetUserId\":\"" + kiran
                + "\",\"panicCode\":\"" + code + "\",\"acceptStatus\":1}");
        // Drops Kiran's earlier pushes, so the PANIC_ALERT_MESSAGE check below can only pass
        // because of the alert button.
        server.takePushes(kiran);
        final Activity screen = openFromAlert(ravi);
        waitFor(new Condition() {
            public boolean met() {
                // Two rows are expected: Ravi himself and the helper Kiran.
                return rows(screen) == 2;
            }
        });

        // alert the safety contacts: the guardian (Ravi himself) is left out, the helper Kiran gets the panic
        screen.findViewById(R.id.panic_state_alertButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return PanicTestSupport.toast().contains("Angels nearby have been alerted.");
            }
        });
        // push returns Kiran's pending alert, which is non-null only if the alert reached him.
        assertTrue(PanicTestSupport.push(server, kiran, "PANIC_ALERT_MESSAGE") != null);
        // the next poll shows it to Ravi, and sharing with Kiran again is refused: he has been alerted already
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(new Condition() {
            public boolean met() {
                return texts(screen.findViewById(R.id.panic_handler_action_fragment_container))
                        .contains("You have alerted all Safety Contacts");
            }
        });
        RecyclerView list = screen.findViewById(R.id.panic_handler_list_recycler_view);
        shown(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Kiran")) {
                android.widget.ImageView relation = list.getChildAt(i).findViewById(R.id.relationship_icon);
                // Kiran has already been alerted, so his row is expected to show the selected
                // guardian icon, checked by the drawable's resource id.
                assertEquals(R.drawable.guardian_list_selected, shadowOf(relation.getDrawable()).getCreatedFromResId());
                list.getChildAt(i).performClick();
            }
        }
        Dialog kiransInfo = ShadowDialog.getLatestDialog();
        kiransInfo.findViewById(R.id.user_info_share_button).performClick();
        // Sharing again is expected to be refused with a toast naming Kiran.
        assertTrue(PanicTestSupport.toast(), PanicTestSupport.toast().contains("Kiran,  have already been alerted"));

        // a call Kiran's number can't take through the bridge (DND): the app offers to dial him directly
        server.setDndStatus("+919800000005", "DND");
        kiransInfo.findViewById(R.id.user_info_call_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                // Waits for the fallback dialog that holds the call_directly view; findViewById
                // returns null on any other dialog.
                return ShadowDialog.getLatestDialog().findViewById(R.id.call_directly) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.call_directly).performClick();
        // The direct dial starts an activity with a tel: URI for the number instead of going
        // through the server bridge.
        assertEquals("tel:+919800000005", shadowOf(screen).getNextStartedActivity().getDataString());

        // call security: the agency the server has for the panic is listed, and a tap calls it
        waitFor(new Condition() {
            public boolean met() {
                return shown(screen.findViewById(R.id.panic_handler_action_fragment_container)).contains("Call Security");
            }
        });
        screen.findViewById(R.id.panic_state_secureButton).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Shield Guards");
            }
        });
        RecyclerView agencies = ShadowDialog.getLatestDialog().findViewById(R.id.call_security_recyclerview);
        // Child 0 is the only agency the server has, and tapping it dials that agency's number.
        agencies.getChildAt(0).performClick();
        assertEquals("tel:+918000000009", shadowOf(screen).getNextStartedActivity().getDataString());

        // call the police: sliding to the end dials 100 and records it
        screen.findViewById(R.id.panic_state_policeButton).performClick();
        ((android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.panic_cancel_seekbar)).setProgress(100);
        // The police call is started from the application context, so it is read from the app
        // shadow rather than the activity's.
        assertEquals("tel://100", shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(new Condition() {
            public boolean met() {
                try {
                    // The police call is recorded on the server, and the panic's guardian actions
                    // are expected to number two at this point.
                    return PanicTestSupport.call(server, "POST", "getActionsByGuardians", "{\"panicCode\":\"" + code + "\"}")
                            .getAsJsonArray("data").size() == 2;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // the live location goes out by SMS as the server's share link
        screen.findViewById(R.id.share_live_location).performClick();
        String sms = shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body");
        // The SMS body carries a link on the server's own base URL under p/, so it follows
        // whatever setBaseUrl received.
        assertTrue(sms, sms.startsWith("Asha needs help. Live location: " + server.baseUrl() + "p/"));

        // Ravi drives to Asha; the log lists what was done, newest first
        screen.findViewById(R.id.panic_state_driveButton).performClick();
        // Drains the navigation intent, so the log screen's intent is the next started activity.
        shadowOf(screen).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(new Condition() {
            public boolean met() {
                // The local store is expected to hold three guardian actions once the drive is
                // recorded, matching the three entries whose order is checked below.
                return AppDataStore.getGuardianActions(app).size() == 3;
            }
        });
        screen.findViewById(R.id.logs).performClick();
        Intent log = shadowOf(screen).getNextStartedActivity();
        assertEquals("Asha", log.getStringExtra("PanicUserName"));
        Activity logScreen = Robolectric.buildActivity(lanvivel.commons.panicflow.PanicLogActivity.class, log).setup().get();
        String logs = shown(logScreen.findViewById(R.id.logsRecyclerView));
        // Newest entries come first: the drive, then the police call, then the alert.
        assertTrue(logs, logs.startsWith("You are driving Asha")
                && logs.indexOf("You have called Police") < logs.indexOf("You have alerted all Safety Contacts"));

        // leaving through back: the exit dialog closes the panic as a false alarm
        screen.onBackPressed();
        // The exit dialog's false-alarm button closes the panic rather than just leaving the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.panic_exit_dialog_false_alarm_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return screen.isFinishing();
            }
        });
        // Asha's end push carries its message as a JSON string inside messageJsonString, so that
        // string is parsed a second time.
        assertEquals("Asha's panic was closed by Ravi as a false alarm", new com.google.gson.JsonParser().parse(
                PanicTestSupport.push(server, asha, "PANIC_END_MESSAGE").get("messageJsonString")).getAsJsonObject()
                .get("message").getAsString());
    }

    @Test
    public void aClosedDashboardPollsNoMore() throws Exception {
        String ravi = AppTestSupport.signedInUser(app, server, "+919800000001", "Ravi");
        String asha = server.registerUser("+919800000002", "Asha");
        PanicTestSupport.setGuardians(server, asha, "+919800000001");
        String code = server.raisePanic(asha, 12.9716, 77.5946);
        Intent opened = new Intent(app, NewPanicHandlerActivity.class).putExtra("panic-message-key",
                PanicTestSupport.panicAlert(PanicTestSupport.push(server, ravi, "PANIC_ALERT_MESSAGE")));
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<NewPanicHandlerActivity> screen = Robolectric.buildActivity(NewPanicHandlerActivity.class, opened).setup();
        // Lets the dashboard's pending work settle before the screen is torn down.
        PanicTestSupport.settle();
        screen.pause().stop().destroy();

        // the panic ends after the screen has closed: no poll of the closed screen learns it
        PanicEnds ends = new PanicEnds();
        // The listener is registered only after destroy, so any end event it counts must come from
        // work that outlived the screen.
        BusProvider.getInstance().register(ends);
        PanicTestSupport.endPanic(server, asha, code);
        // This is the same ten seconds that made an open dashboard poll in the tests above.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        PanicTestSupport.settle();
        // Unregisters before asserting, so the bus keeps no reference to the listener after the
        // test.
        BusProvider.getInstance().unregister(ends);
        assertEquals(0, ends.count);
    }
}
