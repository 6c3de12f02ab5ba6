/*
 * Sets a daily target of 100 steps for a signed-in user and feeds six single steps through
 * recordSteps. It then checks that the database holds one row for today with 6 steps, and waits
 * until the server's log for that day shows the same count.
 */
package lanvivel.commons.fitnesscommons;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import unnamed.CloveHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static org.junit.Assert.assertEquals;

/**
 * Steps from the step detector, as CloveNetService hands them over (one per event), go into today's row of the
 * fitness database; every 5% of the daily target they start the fitness sync, which uploads the days.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStepsTest {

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
    public void stepsAreCountedIntoTodayAndSynced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final String me = AppTestSupport.signedInUser(app, server, "+919800000001", "Asha Rao");
        // With a target of 100, 5% is 5 steps, so the six steps pass one sync point. The sync
        // service only runs inside waitFor, after all six steps are written, so it uploads 6.
        PreferenceUtil.put(app, PrefKey.FITNESS_TARGET_SET, 100);

        for (int i = 0; i < 6; i++) {
            FitnessDashboardActivity.recordSteps(app, 1);
        }

        FitnessData today = FitnessDatabase.getInstance().getLatestFitnessData();
        assertEquals(CloveHelper.todayDateString(), today.getDate());
        assertEquals(6, today.getSteps());
        // A single row shows that every step went into the same day.
        assertEquals(1, FitnessDatabase.getInstance().getAllFitnessData().size());
        final String day = today.getDate();
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return stepsOnServer(me, day) == 6;
            }
        });
    }

    private int stepsOnServer(String userId, String day) {
        try {
            JsonArray logs = FitnessTestHost.call(server, "GET", "fitness/log?fromDate=" + day + "&toDate=" + day,
                    userId, null).getAsJsonArray("data");
            // -1 stands for no log yet, so the wait keeps polling instead of failing on an empty
            // array.
            return logs.size() == 0 ? -1 : ((JsonObject) logs.get(0)).get("steps").getAsInt();
        } catch (Exception e) {
            // met() cannot throw checked exceptions, so a failed call is rethrown as an assertion
            // failure.
            throw new AssertionError(e);
        }
    }
}
