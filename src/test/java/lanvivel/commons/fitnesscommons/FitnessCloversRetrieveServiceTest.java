/*
 * Checks that one run of the buddy sync service stores on the device what the server holds for the
 * signed-in user. That means each buddy's WALK goal ordered with the most recent walker first, the
 * open incoming requests and the accepted buddies. The server is seeded with two buddy links, made
 * from either side, and one pending request. The test then waits for the buddies list to be stored
 * before reading all three.
 */
package lanvivel.commons.fitnesscommons;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import unnamed.AppDataStore;
import unnamed.CloveHelper;

import static org.junit.Assert.assertEquals;

/**
 * The buddy sync keeps the buddies' goals (the buddy who walked last first), the open buddy requests and the
 * buddies, as the server has them.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessCloversRetrieveServiceTest {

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
    public void keepsBuddiesTheirGoalsAndRequests() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        String me = AppTestSupport.signedInUser(app, server, "+919800000001", "Asha Rao");
        String bala = server.registerUser("+919800000002", "Bala Iyer");
        String devi = server.registerUser("+919800000004", "Devi Nair");
        String chitra = server.registerUser("+919800000003", "Chitra Das");
        FitnessTestHost.makeBuddies(server, me, "+919800000002", "Bala", bala);
        // This link is made from the other user's side, so the sync must list buddies whoever
        // asked first.
        FitnessTestHost.makeBuddies(server, devi, "+919800000001", "Asha", me);
        String today = CloveHelper.todayDateString();
        FitnessTestHost.walkToday(server, bala, today, 10000, 6000);
        // Separates the two walks in time so their order is distinct; the order check below
        // expects the later walker first.
        Thread.sleep(5);
        FitnessTestHost.walkToday(server, devi, today, 8000, 2000);
        FitnessTestHost.call(server, "POST", "fitness/buddy/request", chitra,
                "{\"clovers\":[{\"name\":\"Asha\",\"mobileNumber\":\"+919800000001\"}]}");

        AppDataStore.startFitnessCloversService(app);
        // Waits on the stored buddies list only, then reads the goals and requests as already
        // stored.
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return AppDataStore.getAcceptedFitnessClovers(app) != null;
            }
        });

        List<BuddiesGoalsBean> goals = AppDataStore.getAcceptedCloversGoal(app).getData().getBuddiesGoals();
        // The 2000-step walker comes first because that walk was recorded after the 6000-step one.
        assertEquals(2, goals.size());
        assertEquals("Devi Nair", goals.get(0).getBuddy().getName());
        assertEquals(2000, goals.get(0).getGoal("WALK").getAchieved());
        assertEquals("Bala Iyer", goals.get(1).getBuddy().getName());
        assertEquals(6000, goals.get(1).getGoal("WALK").getAchieved());
        assertEquals(10000, goals.get(1).getGoal("WALK").getTarget());
        ArrayList<FitnessCloverData> requests = AppDataStore.getFitnessClovers(app);
        // Only the pending request is counted here; the two accepted links are not requests.
        assertEquals(1, requests.size());
        assertEquals("Chitra Das", requests.get(0).getFromUserName());
        assertEquals("PENDING", requests.get(0).getRequestStatus());
        ArrayList<FitnessCloverData> buddies = AppDataStore.getAcceptedFitnessClovers(app);
        assertEquals(2, buddies.size());
    }
}
