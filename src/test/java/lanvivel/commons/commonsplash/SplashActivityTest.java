/*
 * Checks where SplashActivity sends the user at launch under Robolectric. A fresh install goes to
 * phone validation for a result. A user whose signup, help walkthrough, IS_DND_SHOWN and SOS
 * wizard flags are all set goes straight to the dashboard. Each test runs the activity through its
 * full lifecycle with setup() and reads the next started intent from its shadow.
 */
package lanvivel.commons.commonsplash;

import android.app.Activity;
import android.content.Intent;

import com.renvaria.android.covenet.CloveNetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import lanvivel.commons.CloveCommonApplication;
import unnamed.AppDataStore;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The activity is named by string, so results are compared by component class name without
     * referencing that class.
     */
    private static final String PHONE_VALIDATION = "lanvivel.commons.phonevalid.ui.PhoneValidationActivity";

    @Test
    public void applicationStartsAndLauncherSendsNewUserToPhoneValidation() {
        // The test application must be a CloveNetApplication: getApplicationType is expected to
        // report the CloveNet type for it, and the last test casts to it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CloveNetApplication);
        assertEquals(CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET,
                SplashActivity.getApplicationType(RuntimeEnvironment.getApplication()));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // getNextStartedActivityForResult takes the intent off the shadow's queue, so a later call
        // returns the next one.
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PHONE_VALIDATION, next.intent.getComponent().getClassName());
        assertEquals(SplashActivity.REQUEST_PHONE_VALIDATION, next.requestCode);
    }

    @Test
    public void rejectedOtpAsksForThePhoneNumberAgainAndBackLeaves() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The first validation comes back RESULT_OK but with an empty intent, which counts as a
        // rejected code, so validation is started again and the splash stays open.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent again = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PHONE_VALIDATION, again.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        // A cancelled second attempt, as from the back key, finishes the splash.
        shadow.receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardedUserGoesToTheDashboard() {
        CloveNetApplication app = (CloveNetApplication) RuntimeEnvironment.getApplication();
        // All four onboarding flags are set so no step remains before the dashboard.
        AppDataStore.setSignupDone(app, true);
        AppDataStore.setHelpWalkthroughDone(app, true);
        PreferenceUtil.put(app, PrefKey.IS_DND_SHOWN, true);
        AppDataStore.setSosWizardDone(app, true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The dashboard is reached through an action string rather than an explicit component, so
        // the action is compared.
        assertEquals("CloveCloveNetDashBoardActivityIF", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }
}
