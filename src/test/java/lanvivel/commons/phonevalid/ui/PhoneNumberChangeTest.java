/*
 * Checks the profile's change-number path against a fresh local AppServer, which each test starts
 * on a free port and points CloveApiClient at. A signed-in user opens the profile from a bare host
 * activity and taps the phone edit icon, which must close the profile and start the phone screen.
 * Submitting the current number must show a toast and send no SMS. Verifying a new number through
 * verifyPhone must finish the screen, move the server account's id from the old number to the new
 * one, and update both stored copies of the number on the device.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.social.ui.SignUpActivity;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.OnboardingLauncher;

import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.lastToast;
import static covenet.testing.OnboardingSteps.verifyPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the edit icon of the profile's phone number opens the phone screen in its modify mode; the same number is
 * refused there, a new one is verified by its OTP and moves the account on the server to the new number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberChangeTest {

    /**
     * Both numbers carry the +91 code and differ only in the last digit, so the same ISD code is
     * typed for each.
     */
    private static final String OLD = "+919800000001", NEW = "+919800000009";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // Port 0 lets the system choose a free port, which is why the base URL is read back from
        // the server afterwards.
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newNumberVerifiedOnTheProfileMovesTheAccount() throws Exception {
        String id = signedInUser(app, server, OLD, "Asha Rao");
        // Draining the old number's SMS queue here means the empty check after the same-number
        // submit only sees what that submit sent.
        server.takeSms(OLD);
        Activity drawerHost = Robolectric.buildActivity(Activity.class).setup().get();
        OnboardingLauncher.openProfile(drawerHost);
        Activity profile = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(drawerHost).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.sign_up_modify_phone_number_edit).performClick();
        // The profile closes itself as it opens the phone screen; the intent it started is reused
        // for both attempts below.
        assertTrue(profile.isFinishing());
        Intent opened = shadowOf(profile).getNextStartedActivity();

        Activity same = Robolectric.buildActivity(PhoneValidationActivity.class, opened).setup().get();
        ((EditText) same.findViewById(R.id.phone_valid_isdcode)).setText("91");
        ((EditText) same.findViewById(R.id.phone_valid_editText)).setText("9800000001");
        // The ISD code and local digits are typed separately, and together they make up OLD.
        same.findViewById(R.id.phone_valid_submit).performClick();
        assertEquals("Entered phone number is same as existing one. No Change required", lastToast());
        assertTrue(server.takeSms(OLD).isEmpty());

        // verifyPhone builds a second phone screen from the same intent, so it opens in the same
        // mode as the refused attempt.
        final Activity phone = verifyPhone(opened, server, "91", "9800000009");
        waitFor(new Condition() {
            public boolean met() {
                return phone.isFinishing();
            }
        });
        assertEquals("Phone number updated to " + NEW, lastToast());
        assertEquals(id, server.userIdByPhone(NEW));
        // The move leaves no account under the old number, rather than adding a second account.
        assertNull(server.userIdByPhone(OLD));
        assertEquals(NEW, AppDataStore.getUserPhoneNumber(app));
        assertEquals(NEW, AppDataStore.getUserData(app).getMobileNumber());
    }
}
