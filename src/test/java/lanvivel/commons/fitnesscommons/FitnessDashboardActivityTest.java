/*
 * Exercises the personal fitness dashboard against a fresh test server. It opens the dashboard as
 * the home bubble does, then reads back the views, dialogs, pushes and server state it produces.
 * Local step history goes straight into the fitness database through day, and the step detector is
 * added to the sensor manager before the activity is created, since the dashboard reacts to its
 * absence on opening. The helpers save, goalOnServer and config drive the edit-stats dialog and
 * read the results from the server, and each test polls with waitFor for asynchronous loads and
 * uploads.
 */
package lanvivel.commons.fitnesscommons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Map;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import unnamed.AppDataStore;
import unnamed.CloveHelper;
import unnamed.Navigator;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My fitness dashboard, opened from the home dashboard's bubble: the days in the fitness database, the charts, the
 * first buddy's goal and a cheer to that buddy; editing stats and goal; a phone without a step detector.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessDashboardActivityTest {

    private static final String ME = "+919800000001", BUDDY = "+919800000002";

    private AppServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = FitnessTestHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds a step detector to the shadow sensor manager when present is true. False adds nothing,
     * leaving the device with no step detector.
     */
    private static void stepDetector(boolean present) {
        if (present) {
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        }
    }

    /**
     * Writes one day's steps directly to the local fitness database, which the dashboard reads for
     * its pager and charts.
     */
    private static void day(String date, int steps) {
        FitnessData data = new FitnessData(date);
        data.setSteps(steps);
        FitnessDatabase.getInstance().insertFitnessData(data, false);
    }

    /** The dashboard as the home screen's "My activity" bubble opens it. */
    private static Activity openDashboard() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openMyFitnessActivity(home, new View(home));
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Built from the intent the navigator call started, so the dashboard opens as it would
        // from the bubble.
        return Robolectric.buildActivity(FitnessDashboardActivity.class, opened).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the pager's page for today. */
    private static String todayPage(Activity activity) {
        // Only pages the pager has created are its children, so null means no created page is
        // dated Today. The result joins the date, steps and steps-to-go texts with " | ".
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fitness_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            String date = ((TextView) page.findViewById(R.id.fitness_date_tv)).getText().toString();
            if (date.startsWith("Today")) {
                return date + " | " + ((TextView) page.findViewById(R.id.fitness_pager_tv)).getText() + " | "
                        + ((TextView) page.findViewById(R.id.fitness_steps_togo)).getText();
            }
        }
        return null;
    }

    @Test
    public void showsMyDaysAndChartsAndCheersMyBuddy() throws Exception {
        AppTestSupport.signedInUser(app, server, ME, "Asha Rao");
        final String buddy = server.registerUser(BUDDY, "Bala Iyer");
        String me = server.userIdByPhone(ME);
        FitnessTestHost.makeBuddies(server, me, BUDDY, "Bala", buddy);
        // A buddy at 3000 of a 10000 goal, so the buddy card shows 30% and the dashboard offers a
        // nudge.
        FitnessTestHost.walkToday(server, buddy, CloveHelper.todayDateString(), 10000, 3000);
        stepDetector(true);
        day(CloveHelper.yesterdayDateString(), 4000);
        day(CloveHelper.todayDateString(), 2500);

        final Activity dashboard = openDashboard();
        // The nudge label appears only after the buddy data loads, and that is taken as the sign
        // that the dashboard is ready.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return text(dashboard, R.id.cheer_text).equals("Nudge Bala");
            }
        });
        // Runs the main-looper tasks posted within the next three seconds before asserting on the
        // pager and charts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Today's 2500 steps plus the 7500 to go add up to a 10000 goal.
        assertTrue(todayPage(dashboard), todayPage(dashboard).endsWith(" | 2500 steps | 7500 steps to go"));
        assertEquals("Asha Rao", text(dashboard, R.id.user_name_tv));
        assertEquals("Bala Iyer", text(dashboard, R.id.buddy_name_tv));
        assertEquals("30% of goal", text(dashboard, R.id.text_progress));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.barchart).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.nodata).getVisibility());
        // Expanding with more_button adds the weekly chart as a GraphicalView and switches the
        // label to Less.
        dashboard.findViewById(R.id.more_button).performClick();
        ViewGroup weekly = (ViewGroup) dashboard.findViewById(R.id.fitnesshistory_chart);
        assertTrue(weekly.getChildAt(0) instanceof GraphicalView);
        assertEquals("Less", text(dashboard, R.id.more_text));

        // The nudge dialog pre-fills a message naming the buddy, and it is sent unchanged.
        dashboard.findViewById(R.id.cheer_button).performClick();
        Dialog cheer = ShadowDialog.getLatestDialog();
        assertEquals("Come on Bala Iyer, time to get moving!",
                ((TextView) cheer.findViewById(R.id.cheer_dialog_tv2)).getText().toString());
        cheer.findViewById(R.id.cheer_dialog_button).performClick();
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Looks only at the latest push, since the buddy may already hold pushes from
                // becoming a buddy. That push must be a cheer message whose JSON type is NUDGE.
                return !server.pushes(buddy).isEmpty() && server.pushes(buddy).get(server.pushes(buddy).size() - 1)
                        .get("messageType").equals("FITNESSBUDDY_CHEER_MESSAGE");
            }
        });
        Map<String, String> push = server.pushes(buddy).get(server.pushes(buddy).size() - 1);
        assertTrue(push.get("messageJsonString"), push.get("messageJsonString").contains("\"type\":\"NUDGE\""));
        assertTrue(push.get("messageJsonString").contains("Come on Bala Iyer, time to get moving!"));
    }

    /**
     * The stats dialog refuses the placeholder weight and height, saves the goal even when weight or height is
     * out of range, and saves weight, height and goal to the server when all are valid.
     */
    @Test
    public void editStatsAndGoalFollowTheRules() throws Exception {
        AppTestSupport.signedInUser(app, server, ME, "Asha Rao");
        final String me = server.userIdByPhone(ME);
        stepDetector(true);
        day(CloveHelper.todayDateString(), 1200);
        final Activity dashboard = openDashboard();
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Waits for the dashboard's startup to store a goal id in preferences before the
                // stats are edited.
                return PreferenceUtil.getInt(app, PrefKey.FITNESS_SAVED_GOAL_ID, 0) != 0;
            }
        });

        // The first save is refused with the greater-than-zero toast.
        save(dashboard, "50", "170", "9000");
        assertEquals("The value must be greater than zero.", FitnessTestHost.latestToast());
        // A weight of 500 gets the invalid-value toast, yet the 9000 goal still reaches the server
        // while the server's weight stays at 60.
        save(dashboard, "500", "170", "9000");
        assertEquals("Please enter a valid value.", FitnessTestHost.latestToast());
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return goalOnServer(me) == 9000;
            }
        });
        assertEquals("60", config(me).get("weight").getAsString());

        // With all values valid, weight, height and goal reach the server, and the dashboard
        // labels and the stored target update to match.
        save(dashboard, "70", "175", "8000");
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return goalOnServer(me) == 8000 && text(dashboard, R.id.user_weight_tv).equals("70")
                        && text(dashboard, R.id.steps_tv).equals("8000");
            }
        });
        assertEquals("175", config(me).get("height").getAsString());
        assertEquals(8000, PreferenceUtil.getInt(app, PrefKey.FITNESS_TARGET_SET, 0));
    }

    /**
     * Each call opens a new dialog from the edit icon and fills all three fields before saving, so
     * every save submits weight, height and goal together.
     */
    private static void save(Activity dashboard, String weight, String height, String steps) {
        dashboard.findViewById(R.id.user_edit_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_weight_et)).setText(weight);
        ((EditText) dialog.findViewById(R.id.user_height_et)).setText(height);
        ((EditText) dialog.findViewById(R.id.user_steps_et)).setText(steps);
        dialog.findViewById(R.id.save_button).performClick();
    }

    /**
     * Target of the first WALK goal the server returns for the user. Errors become AssertionError
     * so the method can be used inside conditions.
     */
    private int goalOnServer(String me) {
        try {
            return FitnessTestHost.call(server, "GET", "fitness/goal?activityTypes=WALK", me, null)
                    .getAsJsonArray("data").get(0).getAsJsonObject().get("target").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The data object of the user's fitness summary, from which weight and height are read.
     */
    private JsonObject config(String me) throws Exception {
        return FitnessTestHost.call(server, "GET", "fitness/summary", me, null).getAsJsonObject("data");
    }

    @Test
    public void phoneWithoutStepDetectorIsTold() throws Exception {
        AppTestSupport.signedInUser(app, server, ME, "Asha Rao");
        // Sets non-zero counts so that the reset to 0 checked below can be seen.
        AppDataStore.setFitnessCheerCount(app, 3);
        AppDataStore.setFitnessNotificationCount(app, 2);
        // No detector is added, so opening the dashboard should raise the No step sensor alert.
        stepDetector(false);

        openDashboard();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The title is read from the title view of the appcompat alert layout.
        assertEquals("No step sensor", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle))
                .getText().toString());
        // Opening without a detector must also clear both counts.
        assertEquals(0, AppDataStore.getFitnessCheerCount(app));
        assertEquals(0, AppDataStore.getFitnessNotificationCount(app));
    }
}
