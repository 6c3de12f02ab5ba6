/*
 * Runs the fitness sync service twice for a user who has step logs on the server but no local
 * database. The first run is expected to create the database from the server's logs and to store
 * the summary and default data. The second run, after steps are recorded for today, must save a
 * goal id and upload today's steps. The default 10000 target must then be set both on the server
 * and in preferences.
 */
package lanvivel.commons.fitnesscommons;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import unnamed.AppDataStore;
import unnamed.CloveHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fitness sync on a new install of a user with history on the server: the first run seeds the fitness
 * database from the history and keeps the summary and the server's defaults; the next run, with a database, makes
 * the default goal and uploads the days recorded since.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessIntentServiceTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = FitnessTestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void seedsFromHistoryThenMakesTheGoalAndUploads() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final String me = AppTestSupport.signedInUser(app, server, "+919800000001", "Asha Rao");
        // A date three days back from now, in the same yyyy-MM-dd form as the other dates here.
        final String earlier = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        FitnessTestHost.call(server, "POST", "fitness/log", me, "{\"fitnessLogs\":[{\"date\":\"" + earlier
                + "\",\"steps\":4200,\"target\":10000},{\"date\":\"" + CloveHelper.yesterdayDateString()
                + "\",\"steps\":7300,\"target\":10000}]}");
        // There is no local database before the first run, so the seeding path is the one taken.
        assertTrue(!app.getDatabasePath(FitnessDatabase.DATABASE_NAME).exists());

        AppDataStore.startFitnessService(app);
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // The first run counts as done only when the database file, the summary and the
                // default data all exist.
                return app.getDatabasePath(FitnessDatabase.DATABASE_NAME).exists() && AppDataStore.getFitnessSummary(app) != null
                        && AppDataStore.getFitnessDefaultData(app) != null;
            }
        });
        // The days come back newest first, so yesterday precedes the earlier date.
        ArrayList<FitnessData> days = FitnessDatabase.getInstance().getDistinctFitnessData();
        assertEquals(2, days.size());
        assertEquals(CloveHelper.yesterdayDateString(), days.get(0).getDate());
        assertEquals(7300, days.get(0).getSteps());
        assertEquals(earlier, days.get(1).getDate());
        assertEquals(4200, days.get(1).getSteps());
        assertEquals("165", AppDataStore.getFitnessSummary(app).getHeight());

        // Records 900 steps for today after seeding; the second run is expected to upload them.
        FitnessDashboardActivity.recordSteps(app, 900);
        AppDataStore.startFitnessService(app);
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return PreferenceUtil.getInt(app, PrefKey.FITNESS_SAVED_GOAL_ID, 0) != 0 && todayOnServer(me) == 900;
            }
        });
        assertEquals(10000, FitnessTestHost.call(server, "GET", "fitness/goal?activityTypes=WALK", me, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("target").getAsInt());
        assertEquals(10000, PreferenceUtil.getInt(app, PrefKey.FITNESS_TARGET_SET, 0));
    }

    /**
     * Steps the server has logged for today, or -1 when there is no log for today, so a missing
     * log is never mistaken for zero steps.
     */
    private int todayOnServer(String me) {
        try {
            String today = CloveHelper.todayDateString();
            com.google.gson.JsonArray logs = FitnessTestHost.call(server, "GET",
                    "fitness/log?fromDate=" + today + "&toDate=" + today, me, null).getAsJsonArray("data");
            return logs.size() == 0 ? -1 : logs.get(0).getAsJsonObject().get("steps").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
