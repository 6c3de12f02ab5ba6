/*
 * Pushes one three-option survey question to CloveFirebaseMessagingService before each test, with
 * a signed-in user and a fresh AppServer. The question is then answered two ways. One replays the
 * intent behind the notification's second action into OnClickListener. The other opens the
 * dashboard through SplashActivity and clicks a button in the survey dialog it shows. Each test
 * waits for AppDataStore.isSurveyed to turn false, then checks that the server counted exactly one
 * answer for question 14 with the chosen option id.
 */
package lanvivel.commons.firebaseservices;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.commonsplash.SplashActivity;
import com.lanvivel.android.clovenet.ui.dashboard.CloveNetHomeActivity;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A survey question pushed to a signed-up user, answered from its notification's button or from the dashboard's
 * survey dialog: each answer lands on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAndReferralTest {

    /**
     * Option ids run 1 to 3, and the notification shows one action per option in this order.
     */
    private static final String SURVEY = "{\"questionId\":\"14\",\"text\":\"Do you walk to work?\",\"options\":["
            + "{\"value\":\"Yes\",\"optionId\":\"1\"},{\"value\":\"No\",\"optionId\":\"2\"},{\"value\":\"Sometimes\",\"optionId\":\"3\"}]}";

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        signedInUser(app, server, "+919877777777", "Meera");
        Map<String, String> data = new HashMap<>();
        data.put("messageType", "SURVEY_QUESTION_MESSAGE");
        data.put("messageJsonString", SURVEY);
        // The timestamp is the current time in milliseconds, sent as a string.
        data.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        Robolectric.buildService(CloveFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@gcm").setData(data).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void surveyIsAnsweredFromItsNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification survey = shadowOf(manager).getNotification(0);
        assertEquals(3, survey.actions.length);
        assertEquals("No", survey.actions[1].title.toString());
        // getSavedIntent returns the broadcast intent inside the action's PendingIntent, and
        // passing it to onReceive delivers it as a tap would.
        Intent tapped = shadowOf(survey.actions[1].actionIntent).getSavedIntent();
        new CloveFirebaseMessagingService.OnClickListener().onReceive(app, tapped);
        // The answer is sent off the test thread; isSurveyed turning false marks it done.
        waitFor(new Condition() {
            public boolean met() {
                return !AppDataStore.isSurveyed(app);
            }
        });
        assertEquals(1, server.surveyAnswerCount("14", "2"));
        // Answering also cancels the survey notification.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void surveyIsAnsweredFromTheDashboardDialog() throws Exception {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dashboard is built from the launcher's next started intent, so it opens exactly as
        // the launcher asked.
        Robolectric.buildActivity(CloveNetHomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        Dialog dialog = null;
        // The last shown dialog containing the question view is kept; if none has it, dialog stays
        // null and the next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.question) != null) dialog = d;
        }
        assertEquals("Do you walk to work?", ((TextView) dialog.findViewById(R.id.question)).getText().toString());
        // Showing the dialog counts once, and answering resets the count to zero.
        assertEquals(1, AppDataStore.getSurveyShownCount(app));
        // This button answers option 3, as the server count below checks.
        dialog.findViewById(R.id.may_be).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return !AppDataStore.isSurveyed(app);
            }
        });
        assertEquals(1, server.surveyAnswerCount("14", "3"));
        assertEquals(0, AppDataStore.getSurveyShownCount(app));
    }
}
